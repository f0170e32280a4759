/*
 * Holds four path strings fixed at construction and a mask colour, and only the draw-view XML path
 * and the mask colour can be changed later.
 */
package com.melnolin.gPhone.FeelingWall;

public class FeelingWallPhoto {
    private String mPhotoID;
    private String mPhotoPath;
    private String mDrawViewXMLPath;
    private String mSavePhotoPath;
    /**
     * As an Android ARGB int, this is black with alpha 0x57 (87 of 255), about one third opaque.
     */
    private int mMaskColor = 0x57000000;

    public FeelingWallPhoto(String PhotoID, String PhotoPath, String DrawViewXMLPath, String SavePhotoPath) {
        this.mPhotoID = PhotoID;
        this.mPhotoPath = PhotoPath;
        this.mDrawViewXMLPath = DrawViewXMLPath;
        this.mSavePhotoPath = SavePhotoPath;
    }

    public String getDrawViewXMLPath() {
        return mDrawViewXMLPath;
    }

    public int getMaskColor() {
        return mMaskColor;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public String getSavePhotoPath() {
        return mSavePhotoPath;
    }

    public void setDrawViewXMLPath(String drawViewXMLPath) {
        this.mDrawViewXMLPath = drawViewXMLPath;
    }

    public void setMaskColor(int maskColor) {
        this.mMaskColor = maskColor;
    }
}
