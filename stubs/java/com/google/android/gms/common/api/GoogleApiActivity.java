/* Stand-in for Google Play services' GoogleApiActivity (the screen its APIs open for a result: sign-in, share,
 * wallet): the stand-in API that starts it has decided the answer, which it returns at once. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GoogleApiActivity extends Activity {

    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_RESULT_DATA = "result_data";

    /** An Intent for this activity that finishes with the given result code and data. */
    public static Intent answering(Context context, int resultCode, Intent data) {
        return new Intent(context, GoogleApiActivity.class).putExtra(EXTRA_RESULT_CODE, resultCode).putExtra(EXTRA_RESULT_DATA, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getIntExtra(EXTRA_RESULT_CODE, RESULT_CANCELED), (Intent) getIntent().getParcelableExtra(EXTRA_RESULT_DATA));
        finish();
    }
}
