package com.melnolin.gPhone.VideoPhotoUtility;

/**
 * One picture of a feeling wall video: the image file and how many seconds it shows.
 */
public class ImageItem {
    public final String path;
    public final int seconds;

    public ImageItem(String path, int seconds) {
        this.path = path;
        this.seconds = seconds;
    }
}
