/*
 * Value object for one chapter, holding its texts, thumbnail resource and video address. All of
 * them are fixed by the constructor and only read through getters.
 */
package com.ce.android.base.app.model;

/**
 * A video chapter a brand lists in IBrandProperties.getVideoChapters: the row shown by
 * VideoChaptersAdapter and the video VideoPlayerActivity plays.
 */
public class VideoChapter {

	private String title;
	private String shortDescription;
	private String longDescription;
	/**
	 * Kept as display text rather than a number, so it is shown exactly as the brand wrote it.
	 */
	private String duration;
	/**
	 * An Android drawable resource id for the chapter's thumbnail.
	 */
	private int imageResourceID;
	private String videoUrl;

	public VideoChapter(String title, String shortDescription, String longDescription, String duration,
			int imageResourceID, String videoUrl) {
		this.title = title;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.duration = duration;
		this.imageResourceID = imageResourceID;
		this.videoUrl = videoUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public String getDuration() {
		return duration;
	}

	public int getImageResourceID() {
		return imageResourceID;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
