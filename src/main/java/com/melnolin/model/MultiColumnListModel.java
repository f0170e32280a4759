/*
 * Describes one cell of a mixed, multi-column list: what it plays (type, id, position), how it is
 * drawn (uiType, titles, up to four album pictures) and which playlist or user it refers to. Every
 * string starts as "" rather than null, and the ints start at 0, 1 and 1, so a model built with
 * the no-argument constructor returns "" from its string getters until a setter changes them.
 * Instances are copied with clone and moved through parcels by writeToParcel and the protected
 * Parcel constructor, which must list all eighteen fields in the same order.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 混合列表数据模型
 *
 */
public class MultiColumnListModel implements Cloneable, Parcelable {

    private String functionName = "";

    private String playType = "";
    private String playId = "";
    private String listPosition = "";

    /**
     * Integer position, kept apart from the string listPosition; both are written to the parcel.
     */
    private int cursorPosition = 0;

    /**
     * Starts at 1, not 0, so a model on which setUiType was never called reports type 1.
     */
    private int uiType = 1;

    private String kindTitle = "";
    private String name = "";
    private String subName = "";

    private String imageUrl = "";
    /**
     * Four fixed slots rather than a list; unused slots stay "" and are still written to the
     * parcel, so the layout always has the same number of entries.
     */
    private String albumPicUrl1 = "";
    private String albumPicUrl2 = "";
    private String albumPicUrl3 = "";
    private String albumPicUrl4 = "";

    private String playListUid = "";
    private String playListName = "";

    private String userName = "";

    // 是否是歌手：1 为是
    private int isSinger = 1;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getListPosition() {
        return listPosition;
    }

    public void setListPosition(String listPosition) {
        this.listPosition = listPosition;
    }

    /**
     * The getter and setter spell the name cursorposition with a lower-case p, unlike the field;
     * search for that spelling when tracing uses.
     */
    public int getCursorposition() {
        return cursorPosition;
    }

    public void setCursorposition(int cursorposition) {
        this.cursorPosition = cursorposition;
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public String getKindTitle() {
        return kindTitle;
    }

    public void setKindTitle(String kindTitle) {
        this.kindTitle = kindTitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAlbumPicUrl1() {
        return albumPicUrl1;
    }

    public void setAlbumPicUrl1(String albumPicUrl1) {
        this.albumPicUrl1 = albumPicUrl1;
    }

    public String getAlbumPicUrl2() {
        return albumPicUrl2;
    }

    public void setAlbumPicUrl2(String albumPicUrl2) {
        this.albumPicUrl2 = albumPicUrl2;
    }

    public String getAlbumPicUrl3() {
        return albumPicUrl3;
    }

    public void setAlbumPicUrl3(String albumPicUrl3) {
        this.albumPicUrl3 = albumPicUrl3;
    }

    public String getAlbumPicUrl4() {
        return albumPicUrl4;
    }

    public void setAlbumPicUrl4(String albumPicUrl4) {
        this.albumPicUrl4 = albumPicUrl4;
    }

    public String getPlayListUid() {
        return playListUid;
    }

    public void setPlayListUid(String playListUid) {
        this.playListUid = playListUid;
    }

    public String getPlayListName() {
        return playListName;
    }

    public void setPlayListName(String playListName) {
        this.playListName = playListName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Only exactly 1 counts as a singer, so 0, 2 or any other value gives false. Because the field
     * starts at 1, a new model is a singer until setIsSinger changes it.
     */
    public boolean isSinger() {
        return (isSinger == 1);
    }

    public int getIsSinger() {
        return isSinger;
    }

    public void setIsSinger(int isSinger) {
        this.isSinger = isSinger;
    }

    /**
     * Object.clone copies each field shallowly. All fields are Strings or ints and Strings are
     * immutable, so calling a setter on the copy leaves the original unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is four strings, two ints, then eleven strings and a final int, and the Parcel
     * constructor reads exactly this sequence. A new field must go in at the same position in both
     * methods, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(functionName);
        out.writeString(playType);
        out.writeString(playId);
        out.writeString(listPosition);
        out.writeInt(cursorPosition);
        out.writeInt(uiType);
        out.writeString(kindTitle);
        out.writeString(name);
        out.writeString(subName);
        out.writeString(imageUrl);
        out.writeString(albumPicUrl1);
        out.writeString(albumPicUrl2);
        out.writeString(albumPicUrl3);
        out.writeString(albumPicUrl4);
        out.writeString(playListUid);
        out.writeString(playListName);
        out.writeString(userName);
        out.writeInt(isSinger);
    }

    public static final Creator<MultiColumnListModel> CREATOR = new Creator<MultiColumnListModel>() {
        public MultiColumnListModel createFromParcel(Parcel source) {
            return new MultiColumnListModel(source);
        }

        public MultiColumnListModel[] newArray(int size) {
            return new MultiColumnListModel[size];
        }
    };

    public MultiColumnListModel() {

    }

    /**
     * Protected, so subclasses can chain to it. The values read here overwrite the "" defaults,
     * and a string written as null comes back null, not "".
     */
    protected MultiColumnListModel(Parcel in) {
        functionName = in.readString();
        playType = in.readString();
        playId = in.readString();
        listPosition = in.readString();
        cursorPosition = in.readInt();
        uiType = in.readInt();
        kindTitle = in.readString();
        name = in.readString();
        subName = in.readString();
        imageUrl = in.readString();
        albumPicUrl1 = in.readString();
        albumPicUrl2 = in.readString();
        albumPicUrl3 = in.readString();
        albumPicUrl4 = in.readString();
        playListUid = in.readString();
        playListName = in.readString();
        userName = in.readString();
        isSinger = in.readInt();
    }

}
