package com.ce.sdk.domain.checkIn;

import android.os.Parcelable;

/**
 * A body sent to the check-in endpoint: a check-in or a shared message.
 */
public interface Request extends Parcelable {
}
