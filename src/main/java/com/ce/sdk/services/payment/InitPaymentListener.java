package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the InitPayment replies.
 */
public interface InitPaymentListener {

    void onInitPaymentServiceSuccess (InitPaymentResponse initPaymentResponse);

    void onInitPaymentServiceError (IncentivioException incentivioException);
}
