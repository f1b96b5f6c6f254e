/*
 * Carries the old and the new password for a password change and passes them in a Parcel. Both
 * strings are written and read in the order old, then new.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The current and the new password of the signed-in user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdatePassword implements Parcelable {

	private String oldPassword;
	private String newPassword;

	/**
	 * Both values are fixed at construction, because the class has no setters.
	 */
	public UpdatePassword(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	/**
	 * Must read oldPassword before newPassword, as writeToParcel writes them. Reading them the
	 * other way round would swap the two values.
	 */
	protected UpdatePassword(Parcel in) {
		oldPassword = in.readString();
		newPassword = in.readString();
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(oldPassword);
		dest.writeString(newPassword);
	}

	public static final Creator<UpdatePassword> CREATOR = new Creator<UpdatePassword>() {
		@Override
		public UpdatePassword createFromParcel(Parcel in) {
			return new UpdatePassword(in);
		}

		@Override
		public UpdatePassword[] newArray(int size) {
			return new UpdatePassword[size];
		}
	};
}
