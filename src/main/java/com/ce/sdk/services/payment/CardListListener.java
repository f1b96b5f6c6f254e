package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the CardList replies.
 */
public interface CardListListener {

    void onGetOCardListSuccess (CardListResponse cardListResponse);

    void onGetCardListError (IncentivioException incentivioException);
}
