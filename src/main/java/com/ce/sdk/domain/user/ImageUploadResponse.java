/*
 * Holds the result of an image upload (a download URL, a file ID and a metadata URL) and parcels
 * them as three strings.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageUploadResponse implements Parcelable {

	private String downloadUrl;
	private String fileId;
	private String metaDataUrl;
	
	public ImageUploadResponse() {
		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Reads downloadUrl, fileId and metaDataUrl in the order writeToParcel writes them. Since all
	 * three are strings, a swapped order would not fail but would put values in the wrong fields.
	 */
	public ImageUploadResponse(Parcel in)
    {
		this.downloadUrl=in.readString();
		this.fileId=in.readString();
		this.metaDataUrl=in.readString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.downloadUrl);
		dest.writeString(this.fileId);
		dest.writeString(this.metaDataUrl);
	}
	
	public static final Creator<ImageUploadResponse> CREATOR=new Creator<ImageUploadResponse>() {
		
		@Override
		public ImageUploadResponse createFromParcel(Parcel source) {
			return new ImageUploadResponse(source);
		}
		
		@Override
		public ImageUploadResponse[] newArray(int size) {
			return new ImageUploadResponse[size];
		}
		
	};
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
}
