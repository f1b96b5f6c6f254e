package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the MakePayment replies.
 */
public interface MakePaymentListener {

    void onMakePaymentServiceSuccess (MakePaymentResponse makePaymentResponse);

    void onMakePaymentServiceError (IncentivioException incentivioException);
}
