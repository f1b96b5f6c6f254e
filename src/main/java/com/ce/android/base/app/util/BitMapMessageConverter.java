/*
 * Lets Spring's HTTP message conversion turn an image response body into an Android Bitmap, and
 * for reading only. canRead accepts the Bitmap class whatever the media type, and read decodes the
 * body stream with BitmapFactory. Writing is refused: canWrite returns false and write throws.
 */
package com.ce.android.base.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * Returns a bitmap image
 * 
 */
public class BitMapMessageConverter implements HttpMessageConverter<Bitmap> {

	@Override
	public List<MediaType> getSupportedMediaTypes() {
		// A new list is built on each call, listing the png, jpg, bmp and jpeg image subtypes.
		List<MediaType> mediaTypeList = new ArrayList<MediaType>();
		mediaTypeList.add(new MediaType("image", "png"));
		mediaTypeList.add(new MediaType("image", "jpg"));
		mediaTypeList.add(new MediaType("image", "bmp"));
		mediaTypeList.add(new MediaType("image", "jpeg"));
		return mediaTypeList;
	}

	/**
	 * This is an exact class match, so a subclass of Bitmap is not accepted.
	 */
	public boolean supports(Class<? extends Object> clazz) {
		return Bitmap.class.equals(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		return supports(clazz);
	}

	@Override
	public boolean canWrite(Class<?> clazz, MediaType mediaType) {
		return false;
	}

	@Override
	public Bitmap read(Class<? extends Bitmap> clazz,
			HttpInputMessage inputMessage) throws IOException,
			HttpMessageNotReadableException {
		// BitmapFactory.decodeStream returns null for data it cannot decode, so a caller can
		// receive null here rather than an exception.
		return BitmapFactory.decodeStream(inputMessage.getBody());
	}

	@Override
	public void write(Bitmap t, MediaType contentType,
			HttpOutputMessage outputMessage) throws IOException,
			HttpMessageNotWritableException {

		throw new UnsupportedOperationException("Not implemented");
	}
}
