package com.ce.sdk.services.user;

/**
 * Notifies the client application of the ProfileImageUpload replies.
 */
public interface ProfileImageUploadListener {

    void onImageUploadSuccess (String imageUrl);

    void OnImageUploadError ();
}
