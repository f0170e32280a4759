package com.melnolin.gPhone.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.provider.PinContract;

/**
 * A pin of the music wall (a row of the pin table): the list it opens (tag and param of the
 * request, redirect type of the screen), its kind (type) and id, its titles and its place on the
 * wall. seq is the row's _id.
 */
public class PinItem implements Parcelable {
    private int seq = -1;
    private String id;
    private String title;
    private String subTitle;
    private int type;
    private String tag;
    private String param;
    private int redirectType;
    private int order;
    private boolean selected;

    public PinItem() {
    }

    protected PinItem(Parcel in) {
        seq = in.readInt();
        id = in.readString();
        title = in.readString();
        subTitle = in.readString();
        type = in.readInt();
        tag = in.readString();
        param = in.readString();
        redirectType = in.readInt();
        order = in.readInt();
        selected = in.readByte() == 1;
    }

    /**
     * The music wall hands its pins to its edit and sort screens, and they hand them back, as
     * parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seq);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(type);
        dest.writeString(tag);
        dest.writeString(param);
        dest.writeInt(redirectType);
        dest.writeInt(order);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PinItem> CREATOR = new Creator<PinItem>() {
        @Override
        public PinItem createFromParcel(Parcel in) {
            return new PinItem(in);
        }

        @Override
        public PinItem[] newArray(int size) {
            return new PinItem[size];
        }
    };

    public PinItem(Cursor c) {
        seq = c.getInt(c.getColumnIndexOrThrow(PinContract.Entry._ID));
        id = c.getString(c.getColumnIndexOrThrow(PinContract.Entry.COL_CAT_ID));
        title = c.getString(c.getColumnIndexOrThrow(PinContract.Entry.COL_TITLE));
        subTitle = c.getString(c.getColumnIndexOrThrow(PinContract.Entry.COL_SUB_TITLE));
        type = c.getInt(c.getColumnIndexOrThrow(PinContract.Entry.COL_TYPE));
        tag = c.getString(c.getColumnIndexOrThrow(PinContract.Entry.COL_TAG));
        param = c.getString(c.getColumnIndexOrThrow(PinContract.Entry.COL_PARAM));
        redirectType = c.getInt(c.getColumnIndexOrThrow(PinContract.Entry.COL_REDIRECT_TYPE));
        order = c.getInt(c.getColumnIndexOrThrow(PinContract.Entry.COL_LIST_ORDER));
    }

    /**
     * The pin of a list of this kind, as the pin services build it when none is stored: 1 a
     * "listen first" list (99 the new songs, any other id an album kind), 2 a ranking, 3 a
     * recommended playlist, 6 and 9 a user's playlist. Any other kind keeps only id and title.
     */
    public static PinItem Factory(Context context, int type, String id, String subTitle) {
        PinItem item = new PinItem();
        item.setType(type);
        item.setId(id);
        item.setSubTitle(subTitle);
        item.setRedirectType(1);
        switch (type) {
            case 1:
                item.setTitle(context.getString(R.string.TITLE_ListenFirst));
                item.setTag("online_playlist");
                if ("99".equals(id)) {
                    item.setParam("type=playlist_pre");
                } else {
                    item.setParam("type=playlist_album&kind=" + id);
                    item.setRedirectType(2);
                }
                break;
            case 2:
                item.setTitle(context.getString(R.string.TITLE_HotList));
                item.setTag("online_playlist");
                item.setParam("type=playlist_rank&kind=" + id);
                break;
            case 3:
                item.setTitle(context.getString(R.string.TITLE_RecommandList));
                item.setTag("playlist_info");
                item.setParam("playlistid=" + id);
                break;
            case 6:
            case 9:
                item.setTitle(context.getString(R.string.TITLE_CustomList));
                item.setTag("myplaylist_info");
                item.setParam("playlistid=" + id);
                break;
            default:
                item.setTitle(subTitle);
                break;
        }
        return item;
    }

    /**
     * The pin row without its _id, so an insert gets a new one.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(PinContract.Entry.COL_CAT_ID, id);
        values.put(PinContract.Entry.COL_TITLE, title);
        values.put(PinContract.Entry.COL_SUB_TITLE, subTitle);
        values.put(PinContract.Entry.COL_TYPE, type);
        values.put(PinContract.Entry.COL_TAG, tag);
        values.put(PinContract.Entry.COL_PARAM, param);
        values.put(PinContract.Entry.COL_REDIRECT_TYPE, redirectType);
        values.put(PinContract.Entry.COL_LIST_ORDER, order);
        return values;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
