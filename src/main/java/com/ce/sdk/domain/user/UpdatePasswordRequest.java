/*
 * Bundles a password change: the old and new passwords wrapped in an UpdatePassword object, plus
 * user and client IDs set separately through setters. It parcels the nested object as a generic
 * value, followed by the two IDs.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdatePasswordRequest implements Parcelable{

	private UpdatePassword updatePassword;
	private String userID;
	private String clientID;
	/**
	 * Only the passwords are given here; userID and clientID stay null until their setters run.
	 */
	public UpdatePasswordRequest(String oldPassword, String newPassword) {
		updatePassword = new UpdatePassword(oldPassword, newPassword);
	}
	
	/**
	 * Mirrors writeToParcel: readValue needs UpdatePassword's class loader to rebuild the nested
	 * object, and then the two strings follow in the order they were written.
	 */
	protected UpdatePasswordRequest(Parcel in) {
		updatePassword = (UpdatePassword)in.readValue(UpdatePassword.class.getClassLoader());
		userID = in.readString();
		clientID = in.readString();		
	}

	public UpdatePassword getUpdatePassword() {
		return updatePassword;
	}

	public void setUpdatePassword(UpdatePassword updatePassword) {
		this.updatePassword = updatePassword;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public static final Creator<UpdatePasswordRequest> CREATOR = new Creator<UpdatePasswordRequest>() {
		@Override
		public UpdatePasswordRequest createFromParcel(Parcel in) {
			return new UpdatePasswordRequest(in);
		}
		
		@Override
		public UpdatePasswordRequest[] newArray(int size) {
			return new UpdatePasswordRequest[size];
		}
	};
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(updatePassword);
		out.writeString(userID);
		out.writeString(clientID);
	}

	@Override
	public String toString() {
		return "UpdatePasswordRequest [Password:: " + updatePassword + ", clientID:: " + clientID + ", userID:: " + userID+ "]";
	}
}
