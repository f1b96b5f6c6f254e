/* Stand-in for the Facebook Android SDK's ShareDialog: Facebook is not reachable here; showing the dialog answers
 * "cancelled" to the registered callback, or a shared post when test code has set FacebookSdk.testShareSucceeds. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content, Mode mode) {
        if (callback == null) return;
        if (FacebookSdk.testShareSucceeds) {
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        } else {
            callback.onCancel();
        }
    }
}
