package com.ce.sdk.services.imageutil;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the RetrieveGIFImage replies.
 */
public interface RetrieveGIFImageListener {

    void onRetrieveGIFImageSuccess (String imageId, byte[] imageData);

    void onRetrieveGIFImageError (IncentivioException incentivioException);

    void onImageTypeReceived (boolean isGIFImage);
}
