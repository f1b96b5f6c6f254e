/* Stand-in for Twitter Kit's ComposerActivity: Twitter is not reachable here; the composer broadcasts
 * TWEET_COMPOSE_CANCEL and closes. */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL").setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            if (session == null) throw new IllegalArgumentException("TwitterSession must not be null");
            intent.putExtra("EXTRA_USER_TOKEN", session.getAuthToken().token);
            return this;
        }

        public Builder text(String text) {
            intent.putExtra("EXTRA_TEXT", text);
            return this;
        }

        public Builder image(Uri imageUri) {
            intent.putExtra("EXTRA_IMAGE_URI", imageUri);
            return this;
        }

        /**
         * Returns the intent even if session was never set; Twitter Kit's createIntent throws
         * IllegalStateException then.
         */
        public Intent createIntent() {
            return intent;
        }
    }
}
