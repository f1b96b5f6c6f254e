package com.ce.sdk.util;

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
 * Converter that lets a RestTemplate return image responses as a Bitmap. It only reads; writing
 * throws.
 */
public class BitMapMessageConverter  implements HttpMessageConverter<Bitmap> {

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        List<MediaType> mediaTypeList = new ArrayList<MediaType>();
        mediaTypeList.add(new MediaType("image", "png"));
        mediaTypeList.add(new MediaType("image", "jpg"));
        mediaTypeList.add(new MediaType("image", "bmp"));
        mediaTypeList.add(new MediaType("image", "jpeg"));
        return mediaTypeList;
    }

    /**
     * @return {@code true} if the given class is {@link Bitmap}.
     */
    public boolean supports(Class<? extends Object> clazz) {
        return Bitmap.class.equals(clazz);
    }

    /**
     * Returns true for the {@link Bitmap} class, regardless of media type.
     *
     * @return {@code true} if the given class is {@link Bitmap}
     */
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        // Accepts Bitmap for every media type, so it must stay after converters that should handle
        // a response first.
        return supports(clazz);
    }

    /**
     * Always returns false, as writing is not supported.
     *
     * @return {@code false}
     */
    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return false;
    }

    /**
     * reads bitmap image from input stream.
     *
     * @param clazz, always Bitmap class
     * @param inputMessage, input stream from server
     * @return bitmap image
     */
    @Override
    public Bitmap read(Class<? extends Bitmap> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        // BitmapFactory returns null for data it cannot decode, so callers can receive null rather
        // than an exception.
        return BitmapFactory.decodeStream(inputMessage.getBody());
    }

    /**
     * Writing bitmaps is not supported.
     */
    @Override
    public void write(Bitmap t, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        throw new UnsupportedOperationException("Not implemented");
    }

}
