package com.ce.sdk.domain.imageutil;

/**
 * A downloaded image kept in memory: its id, its content type and its bytes.
 */
public class GIFImageResponse {

    private String imageID;
    private String fileType;
    private byte[] imageData;

    public GIFImageResponse() {
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
