/* Stand-in for Google Play services' PlusShare (Google+ sharing, which no longer exists): the share screen answers
 * "cancelled". */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiActivity;

public final class PlusShare {

    public static class Builder {
        private final Activity activity;
        private final Intent share = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setType(String type) {
            share.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            share.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setStream(Uri stream) {
            share.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            share.putExtra("com.google.android.apps.plus.CONTENT_URL", url);
            return this;
        }

        /**
         * Nothing is shared: the screen finishes at once with RESULT_CANCELED, returning the built
         * share intent as data.
         */
        public Intent getIntent() {
            return GoogleApiActivity.answering(activity, Activity.RESULT_CANCELED, share);
        }
    }
}
