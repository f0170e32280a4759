/*
 * Binds rows of a radio-button or checkbox list whose content depends on an EnumSelectListType
 * fixed at construction, covering songs, playlists, albums, singers, music recognition results and
 * podcasts. onCreateViewHolder picks the radio or checkbox layout from the type's select style.
 * bindCursorToViewHolder reads the columns that type needs from the current cursor row and fills
 * the shared view holder. Selection lives outside the adapter in an ItemSelection keyed by cursor
 * position, which the holders also receive along with the click listener. Because holders are
 * recycled, most cases first reset the info, avatar and extra layouts before filling them.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle;

import selection.ItemSelection;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.rss.model.RSSChannel;
import com.tordenia.rss.model.RSSItem;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ACRCloud.ResultParser;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SelectStyle.EnumSelectListTypeViewHolder;
import com.melnolin.gPhone.fragment.EnumSelectListType;
import com.melnolin.model.Podcast;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.provider.PodcastWaitingToListenContract;
import com.spreada.utils.chinese.ZHConverter;

import java.io.File;
import java.util.ArrayList;

public class EnumSelectListTypeRVCAdapter extends RecyclerViewCursorAdapter {
    private static final String logTag = EnumSelectListTypeRVCAdapter.class.getSimpleName();

    private View.OnClickListener clickListener;
    /**
     * Decides both the row layout and which cursor columns are read; it is assigned only in the
     * constructor, and getSelectListType exposes it.
     */
    private EnumSelectListType selectListType;
    private ItemSelection selectionState;

    /**
     * Only the PLAYLIST case reads this flag; when true, the subtitle is made INVISIBLE instead of
     * showing the nick_name column.
     */
    private boolean hideSubtitle;

    /**
     * Leaves hideSubtitle false, so playlist rows show the nick_name subtitle unless the
     * six-argument constructor is used.
     */
    public EnumSelectListTypeRVCAdapter(Context context,
                                        Cursor cursor,
                                        EnumSelectListType selectListType,
                                        ItemSelection selectionState,
                                        View.OnClickListener clickListener){
        super(context, cursor, 0);
        this.hideSubtitle = false;
        this.selectListType = selectListType;
        this.selectionState = selectionState;
        this.clickListener = clickListener;
    }

    /**
     * Runs the five-argument constructor first and then overrides hideSubtitle, so the flag is in
     * place before any row is bound.
     */
    public EnumSelectListTypeRVCAdapter(Context context,
                                           Cursor cursor,
                                           EnumSelectListType selectListType,
                                           ItemSelection selectionState,
                                           View.OnClickListener clickListener,
                                           boolean hideSubtitle){
        this(context, cursor, selectListType, selectionState, clickListener);
        this.hideSubtitle = hideSubtitle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter may supply its own holder for this view type; a list row is inflated
        // only when it returns null.
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder != null){
            return fixedViewHolder;
        }
        // radio-button row layout or checkbox row layout
        int resourceId = selectListType.getSelectStyle() == EnumSelectListType.SELECT_STYLE_RADIO_BUTTON ?
                R.layout.item_enum_select_list_type_radio : R.layout.item_enum_select_list_type;
        // Inflated against the parent for layout parameters but not attached, because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        return new EnumSelectListTypeViewHolder(v, selectListType, selectionState, clickListener);
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // With no cursor there is no row to read, so the holder is left unchanged.
        if(cursor == null){
            return;
        }

        Log.e(logTag, "onBindViewHolder" + cursor.getPosition());

        final EnumSelectListTypeViewHolder viewHolder = (EnumSelectListTypeViewHolder)holder;
        // The cursor position is stored as the row tag and is the same key passed to
        // selectionState, so the checkbox reflects selection by cursor row index.
        viewHolder.itemLayout.setTag(cursor.getPosition());
        viewHolder.checkBox.setChecked(selectionState.isSelected(cursor.getPosition()));

        // Each case reads a different set of columns, and getColumnIndexOrThrow throws
        // IllegalArgumentException when a column is absent, so the query behind each list type
        // must keep these names. A type with no case here only gets the tag and checkbox state set
        // above.
        switch (selectListType){
            case LOCALSONG:{
                // The cover is reset to the placeholder before any load because a recycled holder
                // may still show another row's image. The extra layout is hidden because song rows
                // use a single cover.
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_square);
                viewHolder.extraLayout.setVisibility(View.GONE);

                String picPath = cursor.getString(cursor.getColumnIndexOrThrow("pic_data_path"));
                File picFile;
                // A null or empty path skips the load, leaving the placeholder set above.
                if(!TextUtils.isEmpty(picPath)){
                    picFile = new File(picPath);
                    ImageUtility.loadFile(context, picFile, viewHolder.avatarImage,
                            R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                }

                viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                viewHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("album_title")) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow("singer")));
                break;
            }
            // RECENTLY_SONG and PLAYLIST_SONG bind the same columns in the same way: pic_url for
            // the cover, title, and album_title joined to singer with a bar.
            case RECENTLY_SONG:{
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_square);
                viewHolder.extraLayout.setVisibility(View.GONE);

                String picUrl = cursor.getString(cursor.getColumnIndexOrThrow("pic_url"));
                ImageUtility.loadUrl(context, picUrl, viewHolder.avatarImage,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);

                viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow(
                        "title")));
                viewHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow(
                        "album_title")) + " | " + cursor.getString(cursor.getColumnIndexOrThrow(
                                "singer")));
                break;
            }
            case PLAYLIST_SONG:{
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_square);
                viewHolder.extraLayout.setVisibility(View.GONE);

                String picUrl = cursor.getString(cursor.getColumnIndexOrThrow("pic_url"));
                ImageUtility.loadUrl(context, picUrl, viewHolder.avatarImage,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);

                viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                viewHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("album_title")) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow("singer")));

                break;
            }
            case PLAYLIST:{
                viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

                // The subtitle is cleared first so that, when hidden, it holds no text left from
                // an earlier row.
                viewHolder.subtitleText.setText("");
                if(hideSubtitle){
                    // INVISIBLE keeps the subtitle's space in the layout, so hidden and shown rows
                    // keep the same height, unlike GONE.
                    viewHolder.subtitleText.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.subtitleText.setVisibility(View.VISIBLE);
                    viewHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
                }

                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_square);
                viewHolder.extraLayout.setVisibility(View.GONE);

                // A playlist's own picture takes priority; only when playlist_pic_url is null or
                // empty is a cover built from up to four album pictures.
                String picUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_pic_url"));
                if(!TextUtils.isEmpty(picUrl)){
                    ImageUtility.loadUrl(context, picUrl, viewHolder.avatarImage,
                            R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
                }else {
                    // 根据播放列表里的歌曲封面显示最多4种封面拼接的图片
                    ArrayList<String> albumCoverUrlList = new ArrayList<>();
                    // Empty columns are skipped, so the list is compacted: with only
                    // album_pic_url_2 and album_pic_url_4 set, it holds those two URLs at indexes
                    // 0 and 1.
                    String coverUrl1 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_1"));
                    if(!TextUtils.isEmpty(coverUrl1)){
                        albumCoverUrlList.add(coverUrl1);
                    }
                    String coverUrl2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_2"));
                    if(!TextUtils.isEmpty(coverUrl2)){
                        albumCoverUrlList.add(coverUrl2);
                    }
                    String coverUrl3 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_3"));
                    if(!TextUtils.isEmpty(coverUrl3)){
                        albumCoverUrlList.add(coverUrl3);
                    }
                    String coverUrl4 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_4"));
                    if(!TextUtils.isEmpty(coverUrl4)){
                        albumCoverUrlList.add(coverUrl4);
                    }

                    // With no album pictures the method returns here instead of reaching break;
                    // the avatar keeps the placeholder set above and the extra layout stays
                    // hidden.
                    if(albumCoverUrlList.size() == 0){
                        return;
                    }

                    // Four covers go to the four image views inside extraLayout in place of the
                    // single avatar; one to three covers show only the first one in the avatar.
                    // For example, three non-empty URLs show just the first of them.
                    if(albumCoverUrlList.size() >= 4){
                        viewHolder.avatarImage.setVisibility(View.GONE);
                        viewHolder.extraLayout.setVisibility(View.VISIBLE);

                        // the four image views of the cover grid
                        RadiusImageView albumCoverImage1 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_1);
                        ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(0), albumCoverImage1,
                                R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        RadiusImageView albumCoverImage2 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_2);
                        ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(1), albumCoverImage2,
                                R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        RadiusImageView albumCoverImage3 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_3);
                        ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(2), albumCoverImage3,
                                R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        RadiusImageView albumCoverImage4 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_4);
                        ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(3), albumCoverImage4,
                                R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);

                    }else {
                        viewHolder.avatarImage.setVisibility(View.VISIBLE);
                        viewHolder.extraLayout.setVisibility(View.GONE);

                        ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(0), viewHolder.avatarImage,
                                R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                    }
                }
                break;
            }
            case ALBUM:{
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                ImageUtility.loadUrlCentered(context, cursor.getString(cursor.getColumnIndexOrThrow("pic_url")),
                        viewHolder.avatarImage, R.drawable.placeholder_cover_square,
                        R.drawable.placeholder_cover_square);
                viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("album_title")));
                viewHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
                break;
            }
            // Singer rows show the picture in circleAvatar inside sectionLayout with the singer
            // placeholder, and remove the subtitle with GONE.
            case SINGER:
                viewHolder.sectionLayout.setVisibility(View.VISIBLE);
                ImageUtility.loadUrlCentered(context, cursor.getString(cursor.getColumnIndexOrThrow("singer_pic")),
                                viewHolder.circleAvatar, R.drawable.placeholder_singer, R.drawable.placeholder_singer);
                viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
                viewHolder.subtitleText.setVisibility(View.GONE);
                break;
            // Recognition history rows show the formatted recognition type in timeText, the
            // formatted timestamp in countText, and the song count inside a Chinese "N songs in
            // total" label in extraText.
            case MUSIC_RECOGNIZE_HISTORY:{
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_square);
                viewHolder.extraLayout.setVisibility(View.GONE);

                viewHolder.countText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(ResultParser.formatResultType(cursor.
                        getString(cursor.getColumnIndexOrThrow("music_recognize_type")), false));
                viewHolder.countText.setText(TimeUtils.formatDateTimeString(cursor.getString(
                        cursor.getColumnIndexOrThrow("music_recognize_timestamp"))));
                viewHolder.extraText.setText("共" + cursor.getString(
                        cursor.getColumnIndexOrThrow("music_recognize_song_number")) + "首歌");

                // Covers come from song_photo_url1 to song_photo_url4 and are compacted the same
                // way as the playlist album pictures.
                ArrayList<String> albumCoverUrlList = new ArrayList<String>();
                String coverUrl1 = cursor.getString(cursor.getColumnIndexOrThrow(
                        "song_photo_url1"));
                if(!TextUtils.isEmpty(coverUrl1)) {
                    albumCoverUrlList.add(coverUrl1);
                }
                String coverUrl2 = cursor.getString(cursor.getColumnIndexOrThrow(
                        "song_photo_url2"));
                if(!TextUtils.isEmpty(coverUrl2)){
                    albumCoverUrlList.add(coverUrl2);
                }
                String coverUrl3 = cursor.getString(cursor.getColumnIndexOrThrow(
                        "song_photo_url3"));
                if(!TextUtils.isEmpty(coverUrl3)){
                    albumCoverUrlList.add(coverUrl3);
                }
                String coverUrl4 = cursor.getString(cursor.getColumnIndexOrThrow(
                        "song_photo_url4"));
                if(!TextUtils.isEmpty(coverUrl4)){
                    albumCoverUrlList.add(coverUrl4);
                }

                // Same four-or-fewer rule as for playlists, but with no covers the case reaches
                // break instead of returning; either way the placeholder remains. Since this case
                // first made the avatar visible and hid extraLayout, a recycled grid row shows the
                // single avatar again when it has fewer than four covers.
                if(albumCoverUrlList.size() >= 4){
                    viewHolder.avatarImage.setVisibility(View.GONE);
                    viewHolder.extraLayout.setVisibility(View.VISIBLE);

                    RadiusImageView albumCoverImage1 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_1);
                    ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(0), albumCoverImage1,
                            R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                    RadiusImageView albumCoverImage2 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_2);
                    ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(1), albumCoverImage2,
                            R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                    RadiusImageView albumCoverImage3 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_3);
                    ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(2), albumCoverImage3,
                            R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                    RadiusImageView albumCoverImage4 = (RadiusImageView) viewHolder.extraLayout.findViewById(R.id.album_pic_url_4);
                    ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(3), albumCoverImage4,
                            R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);

                }else if(albumCoverUrlList.size() <= 3 && albumCoverUrlList.size() >= 1) {
                    ImageUtility.loadUrlCentered(context, albumCoverUrlList.get(0), viewHolder.avatarImage,
                            R.drawable.placeholder_cover_square,
                            R.drawable.placeholder_cover_square);
                }
                break;
            }
            case MUSIC_RECOGNIZE_SONG:{
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_square);
                viewHolder.extraLayout.setVisibility(View.GONE);

                String picUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                        "song_photo_url"));
                ImageUtility.loadUrlCentered(context, picUrl,
                        viewHolder.avatarImage, R.drawable.placeholder_cover_square,
                        R.drawable.placeholder_cover_square);
                // Song, album and singer names all pass through ZHConverter.convert with the same
                // mode argument before display.
                viewHolder.titleText.setText(ZHConverter.convert(cursor.
                        getString(cursor.getColumnIndexOrThrow("song_name")),
                        0));
                viewHolder.subtitleText.setText(ZHConverter.convert(cursor.
                                getString(cursor.getColumnIndexOrThrow("album_name")),
                        0) + " | " +
                        ZHConverter.convert(cursor.getString(cursor.
                                getColumnIndexOrThrow("singer_name")), 0));
                break;
            }
            case PODCAST_WAITING_TO_LISTEN:{
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                // Podcast rows use the white placeholder instead of the square cover placeholder.
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_white);
                viewHolder.extraLayout.setVisibility(View.GONE);

                // The cover comes from the RSS item at index 0 of the stored channel; when
                // getRSSItem returns null, the white placeholder stays.
                PodcastWaitingToListen waitingToListen = PodcastWaitingToListenContract.fromCursor(cursor);
                RSSItem item = RSSChannel.getRSSItem(waitingToListen.getChannel(), 0);
                if(item != null){
                    ImageUtility.loadUrlCentered(context, item.getiTunes_Image_Href(), viewHolder.avatarImage,
                            R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
                }

                viewHolder.titleText.setText(waitingToListen.getItemTitle());
                viewHolder.subtitleText.setText(waitingToListen.getChannelTitle() + " | " + waitingToListen.getAuthor());

                break;
            }
            case PODCAST:{
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImage.setImageResource(R.drawable.placeholder_cover_white);
                viewHolder.extraLayout.setVisibility(View.GONE);

                // The cursor row becomes a Podcast model, whose image URL, title and author fill
                // the row.
                Podcast podcast = CollectPodcastContract.fromCursor(cursor);
                ImageUtility.loadUrlCentered(context, podcast.getImageUrl(), viewHolder.avatarImage,
                        R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);

                viewHolder.titleText.setText(podcast.getTitle());
                viewHolder.subtitleText.setText(podcast.getAuthor());

                break;
            }

            default:
                break;
        }
    }

    /**
     * Lets callers check which list type the adapter was built for.
     */
    public EnumSelectListType getSelectListType() {
        return selectListType;
    }

}
