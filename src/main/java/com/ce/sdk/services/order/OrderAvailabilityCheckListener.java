/*
 * Callback contract for an order availability check; implementers supply three methods, two
 * success paths and one shared error path.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderAvailabilityCheck replies.
 */
public interface OrderAvailabilityCheckListener {

    void orderAvailabilityCheckSuccess (OrderAvailabilityResponse orderAvailabilityResponse);

    /**
     * Boxed Boolean, so implementers should allow for null.
     */
    void checkWithinDeliveryRadiusSuccess (Boolean withinDeliveryRadius);

    void orderAvailabilityCheckError (IncentivioException incentivioException);
}
