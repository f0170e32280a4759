/*
 * Assembles lists of MenuItemTag entries for popup menus and shows them in a list PopupWindow that
 * dims the activity behind it. Each build*Menu method appends entries in a set order through
 * private helpers, each of which turns one R.id constant, a localized title and an icon into an
 * entry via addEntryDefault or addEntry, with the caller's object, or null, as its data.
 * createPopup wraps a list in a RecyclerView inside the popup and installs the listener that
 * restores window alpha. showPopupSafely then shows the popup and sets alpha to 0.7, and
 * refreshPopup dismisses it and swaps the adapter's items.
 */
package com.melnolin.gPhone.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.MelnolinPopupWindowRVLAdapter;
import com.melnolin.model.Song;
import menu.MenuItemTag;

import java.util.ArrayList;

/**
 * Every member is static and the class declares no fields, so each build call returns a fresh
 * list. Popups share nothing except the activity window whose alpha they change.
 */
public class MelnolinPopupWindowUtility {

    /**
     * Appends a menu entry to the list.
     */
    public static void addEntry(final ArrayList<MenuItemTag> menuItemTags, final long type,
                                final String str, final String str_sub, final int img_type,
                                final Object curobj, final boolean needShow){
        // The list is changed in place and nothing is deduplicated, so calling a helper twice
        // yields two entries with the same id; a null list throws NullPointerException at the add.
        // The type argument becomes the entry id, which every caller in this class fills with an
        // R.id constant.
        MenuItemTag menuItemTag=new MenuItemTag();
        menuItemTag.id=type;menuItemTag.title=str;
        menuItemTag.subtitle=str_sub;
        menuItemTag.iconRes=img_type;menuItemTag.needShow=needShow;
        menuItemTag.data=curobj;
        menuItemTags.add(menuItemTag);
    }
    /**
     * Builds a list popup for the given entries; the activity window is restored to full alpha on dismiss.
     */
    public static PopupListHolder createPopup(final Activity aty, ArrayList<MenuItemTag> menuItemTags,
                                              final View.OnClickListener listener){
        // Inflating with a null root drops the layout root's own layout_ parameters; the popup's
        // size is set on the PopupWindow instead.
        final View layout=LayoutInflater.from(aty).inflate(R.layout.popup_window_melnolin_list,null);
        final RecyclerView recyclerView=(RecyclerView)layout.findViewById(R.id.mMelnolinPopupWindowRecyclerView);
        RecyclerViewUtility.setupLinearLayout(aty,recyclerView,1,null,false);
        // 2 is View.OVER_SCROLL_NEVER, so the list never shows an overscroll effect.
        recyclerView.setOverScrollMode(2);
        // The caller's list and click listener go straight to the adapter, so the menu contents
        // are whatever build*Menu result the caller passes in.
        recyclerView.setAdapter(new MelnolinPopupWindowRVLAdapter(aty,menuItemTags,listener));
        // -2 is WRAP_CONTENT for both sizes. The width is overridden on the next line while the
        // height stays wrapped to the list. Example: a 1080-pixel-wide screen gives 1080*0.6 = 648
        // pixels, truncated by the int cast.
        final PopupWindow popupWindow=new PopupWindow(layout,-2,-2);
        popupWindow.setWidth((int)(DisplayUtils.getScreenWidth(aty)*0.6f));
        popupWindow.setTouchable(true);
        // A focusable popup takes key input, so the back key dismisses it, and every dismissal
        // runs the alpha-restore listener installed below.
        popupWindow.setFocusable(true);
        // Animation_Dialog is a platform style, so the popup opens and closes with the system
        // dialog animation.
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(aty.getResources().getDrawable(R.drawable.bg_popup_window));
        // This is the only place the restore listener is installed. A PopupWindow built elsewhere
        // and shown through showPopupSafely would leave the activity at 0.7 alpha after it closes.
        restoreAlphaOnDismiss(aty, popupWindow);
        // The holder pairs the popup with its list so refreshPopup can later dismiss the popup and
        // reach the list adapter.
        return new PopupListHolder(popupWindow,recyclerView);
    }
    /**
     * Appends a menu entry that is shown.
     */
    public static void addEntryDefault(final ArrayList<MenuItemTag> menuItemTags, final long type,
                                       final String str, final String str_sub,
                                       final int img_type, final Object curobj){
        // needShow is fixed at true. Every private helper except addCustomEntry appends through
        // here.
        addEntry(menuItemTags,type,str,str_sub, img_type,curobj,true);
    }

    /**
     * Returns null for a null activity, a finishing one, or one without a window, so both alpha
     * changes become no-ops once the activity is going away.
     */
    private static Window getActivityWindow(final Activity activity) {
        if(activity==null){return null;}
        if(activity.isFinishing()){return null;}
        if(activity.getWindow()==null){return null;}
        return activity.getWindow();
    }
    /**
     * x, y and z go to showAtLocation(parent, gravity, x, y), so x is the gravity and y and z are
     * the offsets; view supplies the window token. Nothing happens for a null or finishing
     * activity.
     */
    public static void showPopupSafely(final Activity activity,final View view,final PopupWindow popupWindow,
                                       final int x,final int y,final int z){
        try{
            if(activity!=null && !activity.isFinishing()){
                // showAtLocation returns without showing when the popup is already showing, so it
                // is dismissed first to re-show it at the new place. That dismissal fires the
                // restore listener and sets alpha back to 1, which is why dimming comes after
                // showing.
                popupWindow.dismiss();
                popupWindow.showAtLocation(view,x,y,z);
                dimActivityWindow(activity, popupWindow);
            }
        }catch(Exception e){
            // Any exception, for example BadTokenException when the view's window is gone, is only
            // printed. The popup then stays closed and the window is not dimmed.
            e.printStackTrace();
        }
    }
    /**
     * The attributes object is changed and then passed back through setAttributes, since editing
     * it alone does not update the window.
     */
    private static void dimActivityWindow(final Activity activity,final PopupWindow popupWindow) {
        Window window=getActivityWindow(activity);
        if(window==null){return;}
        if(window.getAttributes()==null){return;}
        WindowManager.LayoutParams lp = window.getAttributes();
        // 0.7 leaves the activity visible behind the popup; the restore listener puts 1 back.
        lp.alpha=0.7f;
        window.setAttributes(lp);
    }
    private static void restoreAlphaOnDismiss(final Activity activity,final PopupWindow popupWindow) {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every dismissal, including those done by showPopupSafely and refreshPopup.
            // It looks the window up again because the activity may be finishing by then.
            public void onDismiss() {
                Window window=getActivityWindow(activity);
                if(window==null){return;}
                if(window.getAttributes()==null){return;}
                WindowManager.LayoutParams lp = window.getAttributes();
                // 1 is full opacity, undoing the 0.7 set by dimActivityWindow.
                lp.alpha = 1;
                window.setAttributes(lp);
            }
        });
    }
    /**
     * A null holder is ignored. The popup, if present, is closed first and this method does not
     * show it again, so callers show it afterwards with showPopupSafely.
     */
    public static void refreshPopup(final PopupListHolder popupListHolder,final ArrayList<MenuItemTag> menuItemTags) {
        if(popupListHolder==null) return;
        if(popupListHolder.getPopupWindow()!=null)
            popupListHolder.getPopupWindow().dismiss();
        if(popupListHolder.getListAdapter()==null) return;
        // A null list keeps the adapter's current items; any non-null list, empty ones included,
        // replaces them.
        if(menuItemTags!=null && menuItemTags.size()>=0){
            popupListHolder.getListAdapter().setItems(menuItemTags);
        }
        // The adapter is notified in both cases, so a null list simply rebinds the existing rows.
        popupListHolder.getListAdapter().notifyDataSetChanged();
    }

    /**
     * Seven entries in order: ID_menuAddPlayingSongList, ID_menuAddSongToPlaylist, the download
     * entry, ID_menuDeleteSongRecently, ID_menuAlbum, ID_menuSinger, ID_menuShare. dark becomes
     * the download entry's needShow, while every other entry is always flagged shown; object is
     * the data of all seven.
     */
    public static ArrayList<MenuItemTag> buildFullMenu(final Context context, final Object object,final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addSearchOption(context,menuItemTags,object);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * The six-entry base sequence used by most builders: ID_menuAddPlayingSongList,
     * ID_menuAddSongToPlaylist, download (needShow from dark), ID_menuAlbum, ID_menuSinger,
     * ID_menuShare, each carrying object as data.
     */
    public static ArrayList<MenuItemTag> buildSongMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> m=new ArrayList<MenuItemTag>();
        addInfoOption(context,m,object);
        addCommentOption(context,m,object);
        addCustomEntry(context,m,object,dark);
        addCollectOption(context,m,object);
        addQueueOption(context,m,object);
        addDetailsOption(context,m,object);
        return m;
    }

    /**
     * The base sequence of buildSongMenu with ID_menuDeleteSong inserted right after the download
     * entry, giving seven entries.
     */
    public static ArrayList<MenuItemTag> buildVideoMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> m=new ArrayList<MenuItemTag>();
        addInfoOption(context,m,object);
        addCommentOption(context,m,object);
        addCustomEntry(context,m,object,dark);
        addStatusOption(context,m,object);
        addCollectOption(context,m,object);
        addQueueOption(context,m,object);
        addDetailsOption(context,m,object);
        return m;
    }

    /**
     * Only title and description gate entries, and runtimeInfo is stored as data;
     * TextUtils.isEmpty treats null as empty. Example: title "A" and a null description give
     * ID_menuAlbum then ID_menuShare, while both empty give ID_menuShare alone.
     */
    public static ArrayList<MenuItemTag> buildTextMenu(final Context context,
                                                        final String title,
                                                        final String description,
                                                        final Object runtimeInfo){
        final ArrayList<MenuItemTag> options=new ArrayList<MenuItemTag>();
        boolean hasTitle = !TextUtils.isEmpty(title);
        boolean hasDescription = !TextUtils.isEmpty(description);
        if(hasTitle){
            addCollectOption(context,options,runtimeInfo);
        }
        if(hasDescription){
            addQueueOption(context,options,runtimeInfo);
        }
        addDetailsOption(context,options,runtimeInfo);
        return options;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildCommonMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * The base sequence without ID_menuAlbum: five entries, with download third.
     */
    public static ArrayList<MenuItemTag> buildAlbumMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildArtistMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * The base sequence without ID_menuSinger, so it ends with ID_menuAlbum then ID_menuShare.
     */
    public static ArrayList<MenuItemTag> buildExtendedMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * Holds the single ID_menuDeletePodcast entry with null data.
     */
    public static ArrayList<MenuItemTag> buildNowPlayingMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addRepeatOption(context,menu,null);
        return menu;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildHistoryMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * Entries carry null data and the download entry is always flagged shown.
     * ID_menuIntroductionAlbum comes first, then, if enableDelete is true, ID_menuRemoveFavorite
     * when userCreated is true or ID_menuAddFavorite otherwise. Example: (true, false) yields six
     * entries with ID_menuAddFavorite second; enableDelete false yields five.
     */
    public static ArrayList<MenuItemTag> buildPlaylistMenu(final Context context, final boolean enableDelete, final boolean userCreated){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addDeleteOption(context,menu,null);
        addConditionalOption(context,enableDelete,userCreated,menu);
        addCommentOption(context,menu,null);
        addCustomEntry(context,menu,null,true);
        addQueueOption(context,menu,null);
        addDetailsOption(context,menu,null);
        return menu;
    }

    /**
     * Four null-data entries: ID_menuAddSongToPlaylist, download flagged shown, ID_menuAlbum and
     * ID_menuSinger, with no ID_menuShare.
     */
    public static ArrayList<MenuItemTag> buildQuickMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addCommentOption(context,menu,null);
        addCustomEntry(context,menu,null,true);
        addCollectOption(context,menu,null);
        addQueueOption(context,menu,null);
        return menu;
    }

    /**
     * ID_menuAddPlayingSongList, the download entry flagged shown, then
     * ID_menuAddPodcastWaitingToListen, all carrying object.
     */
    public static ArrayList<MenuItemTag> buildPreviewMenu(final Context context, final Object object){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addInfoOption(context,menu,object);
        addCustomEntry(context,menu,object,true);
        addPlayNextOption(context,menu,object);
        return menu;
    }

    /**
     * Starts like buildPreviewMenu, then adds ID_menuPodcast and
     * ID_menuDeletePodcastWaitingToListen.
     */
    public static ArrayList<MenuItemTag> buildInfoMenu(final Context context, final Object object){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addInfoOption(context,menu,object);
        addCustomEntry(context,menu,object,true);
        addGenericOption(context,menu,object);
        addPlayLaterOption(context,menu,object);
        return menu;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildDetailMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * ID_menuDeleteAlbum then ID_menuSortAlbum, both with null data.
     */
    public static ArrayList<MenuItemTag> buildShareMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addFavoriteOption(context,menu,null);
        addRenameOption(context,menu,null);
        return menu;
    }

    /**
     * ID_menuDeleteSinger then ID_menuSortSinger, both with null data.
     */
    public static ArrayList<MenuItemTag> buildSimpleMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addRemoveOption(context,menu,null);
        addMoveOption(context,menu,null);
        return menu;
    }

    /**
     * ID_menuIntroductionSinger, then the optional entry that addConditionalOption picks from
     * flagA and flagB, then ID_menuShare; two or three entries in all.
     */
    public static ArrayList<MenuItemTag> buildToggleMenu(final Context context, final boolean flagA, final boolean flagB){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addDownloadOption(context,menu,null);
        addConditionalOption(context,flagA,flagB,menu);
        addDetailsOption(context,menu,null);
        return menu;
    }

    /**
     * The base sequence minus the leading ID_menuAddPlayingSongList, so the list starts with
     * ID_menuAddSongToPlaylist.
     */
    public static ArrayList<MenuItemTag> buildLightMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addCommentOption(context,menu,object);
        addCustomEntry(context,menu,object,dark);
        addCollectOption(context,menu,object);
        addQueueOption(context,menu,object);
        addDetailsOption(context,menu,object);
        return menu;
    }

    /**
     * ID_menuIntroductionJFYRec, ID_menuAddSongToPlaylist and the download entry flagged shown,
     * all with null data.
     */
    public static ArrayList<MenuItemTag> buildMinimalMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addShareOption(context,menu,null);
        addCommentOption(context,menu,null);
        addCustomEntry(context,menu,null,true);
        return menu;
    }

    /**
     * Same five entries as buildAlbumMenu.
     */
    public static ArrayList<MenuItemTag> buildCompactMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addInfoOption(context,menu,object);
        addCommentOption(context,menu,object);
        addCustomEntry(context,menu,object,dark);
        addQueueOption(context,menu,object);
        addDetailsOption(context,menu,object);
        return menu;
    }

    /**
     * Same seven entries as buildVideoMenu.
     */
    public static ArrayList<MenuItemTag> buildAuxMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addInfoOption(context,menu,object);
        addCommentOption(context,menu,object);
        addCustomEntry(context,menu,object,dark);
        addStatusOption(context,menu,object);
        addCollectOption(context,menu,object);
        addQueueOption(context,menu,object);
        addDetailsOption(context,menu,object);
        return menu;
    }

    /**
     * The base sequence with ID_menuDeleteSongMusicRecognize after the download entry.
     */
    public static ArrayList<MenuItemTag> buildExtraMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addInfoOption(context,menu,object);
        addCommentOption(context,menu,object);
        addCustomEntry(context,menu,object,dark);
        addRemindOption(context,menu,object);
        addCollectOption(context,menu,object);
        addQueueOption(context,menu,object);
        addDetailsOption(context,menu,object);
        return menu;
    }

    /**
     * The podcast check runs only when object is a Song; null or any other type takes the
     * non-podcast path. A podcast Song gets three entries: ID_menuAddPlayingSongList,
     * ID_menuPodcast and ID_menuDeleteSongLocal.
     */
    public static ArrayList<MenuItemTag> buildSongOptionsMenu(final Context context, final Object object){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        boolean podcastTrack = false;
        if(object instanceof Song){
            Song song = (Song)object;
            podcastTrack = Song.isPodcastSong(song);
        }
        if(podcastTrack){
            addInfoOption(context,menu,object);
            addGenericOption(context,menu,object);
            addTagOption(context,menu,object);
            return menu;
        }
        // Non-podcast order: ID_menuAddPlayingSongList, ID_menuAddSongToPlaylist,
        // ID_menuDeleteSongLocal, ID_menuAlbum, ID_menuSinger, ID_menuShare, with no download
        // entry.
        addInfoOption(context,menu,object);
        addCommentOption(context,menu,object);
        addTagOption(context,menu,object);
        addCollectOption(context,menu,object);
        addQueueOption(context,menu,object);

        addDetailsOption(context,menu,object);
        return menu;
    }

    /**
     * Seven null-data entries: ID_menuIntroductionPlaylist, ID_menuEditPlaylist,
     * ID_menuAddSongToPlaylist, download flagged shown, ID_menuSortSong, ID_menuDeleteSong,
     * ID_menuShare.
     */
    public static ArrayList<MenuItemTag> buildProfileMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addManageOption(context,menu,null);
        addLikeOption(context,menu,null);
        addCommentOption(context,menu,null);
        addCustomEntry(context,menu,null,true);
        addPinOption(context,menu,null);
        addStatusOption(context,menu,null);
        addDetailsOption(context,menu,null);
        return menu;
    }

    /**
     * ID_menuIntroductionPlaylist, ID_menuAddFavorite, ID_menuAddSongToPlaylist, download flagged
     * shown, then ID_menuShare.
     */
    public static ArrayList<MenuItemTag> buildManagePlayMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addManageOption(context,menu,null);
        addPlayOption(context,menu,null);
        addCommentOption(context,menu,null);
        addCustomEntry(context,menu,null,true);
        addDetailsOption(context,menu,null);
        return menu;
    }

    /**
     * Same as buildManagePlayMenu except that ID_menuRemoveFavorite is in second place.
     */
    public static ArrayList<MenuItemTag> buildManageLinkMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addManageOption(context,menu,null);
        addCopyLinkOption(context,menu,null);
        addCommentOption(context,menu,null);
        addCustomEntry(context,menu,null,true);
        addDetailsOption(context,menu,null);
        return menu;
    }

    /**
     * Holds only the ID_menuEditProfile entry.
     */
    public static ArrayList<MenuItemTag> buildSingleMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addMuteOption(context,menu,null);
        return menu;
    }

    /**
     * object is used only for the podcast test and as data of the first two podcast entries; every
     * other entry carries null.
     */
    public static ArrayList<MenuItemTag> buildLocalSongMenu(final Context context, final Object object){
        boolean podcastTrack = false;
        if(object instanceof Song){
            Song song = (Song)object;
            podcastTrack = Song.isPodcastSong(song);
        }
        if(podcastTrack){
            ArrayList<MenuItemTag> podcastMenu=new ArrayList<MenuItemTag>();
            addCustomEntry(context,podcastMenu,object,true);
            addGenericOption(context,podcastMenu,object);
            addSaveOption(context,podcastMenu,null);
            addLyricsOption(context,podcastMenu,null);
            // ID_menuSpeed is added only when DeviceUtility reports a tablet, so the podcast list
            // has four or five entries.
            if(DeviceUtility.isTablet()){
                addSubscribeOption(context,podcastMenu,null);
            }
            return podcastMenu;
        }
        // Non-podcast path: eight entries, ending with ID_menuShare, ID_menuQualitySetting,
        // ID_menuEqualizer and ID_menuCountdown, and with the download entry flagged shown.
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addCommentOption(context,menu,null);
        addCustomEntry(context,menu,null,true);
        addCollectOption(context,menu,null);
        addQueueOption(context,menu,null);
        addDetailsOption(context,menu,null);
        addAddToPlaylistOption(context,menu,null);
        addSaveOption(context,menu,null);
        addLyricsOption(context,menu,null);
        return menu;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildOfflineMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildEditMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildLibraryMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * ID_menuDeletePlaylist, ID_menuSortPlaylist and ID_menuRenamePlaylist, all with null data.
     */
    public static ArrayList<MenuItemTag> buildLocalOptionsMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addFollowOption(context,menu,null);
        addUnfollowOption(context,menu,null);
        addHideOption(context,menu,null);
        return menu;
    }

    /**
     * The first two entries of buildLocalOptionsMenu.
     */
    public static ArrayList<MenuItemTag> buildTrackMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addFollowOption(context,menu,null);
        addUnfollowOption(context,menu,null);
        return menu;
    }

    /**
     * ID_menuDeleteSongMusicRecognizeNoRight then ID_menuNotify, both carrying object.
     */
    public static ArrayList<MenuItemTag> buildFavoriteMenu(final Context context, final Object object){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addSortOption(context,menu,object);
        addFilterOption(context,menu,object);
        return menu;
    }

    /**
     * ID_menuFilterAllMySong, ID_menuFilterAllMySongAlbum and ID_menuFilterAllMySongSinger, all
     * with null data.
     */
    public static ArrayList<MenuItemTag> buildBasicMenu(final Context context){
        final ArrayList<MenuItemTag> menu=new ArrayList<MenuItemTag>();
        addOpenOption(context,menu,null);
        addUploadOption(context,menu,null);
        addSettingsOption(context,menu,null);
        return menu;
    }

    /**
     * Same entries and order as buildSongMenu.
     */
    public static ArrayList<MenuItemTag> buildOnlineMenu(final Context context, final Object object, final boolean dark){
        final ArrayList<MenuItemTag> menuItemTags=new ArrayList<MenuItemTag>();
        addInfoOption(context,menuItemTags,object);
        addCommentOption(context,menuItemTags,object);
        addCustomEntry(context,menuItemTags,object,dark);
        addCollectOption(context,menuItemTags,object);
        addQueueOption(context,menuItemTags,object);
        addDetailsOption(context,menuItemTags,object);
        return menuItemTags;
    }

    /**
     * Each helper from here on appends exactly one entry whose id, title string and icon are fixed
     * by the helper, with an empty subtitle and the given object as data. The id, not the helper's
     * name, identifies the entry: this one appends ID_menuIntroductionAlbum, titled by
     * menu_introduction_album.
     */
    private static void addDeleteOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuIntroductionAlbum,context.getString(R.string.menu_introduction_album),"",R.drawable.ic_popup_introduction_album,object);
    }

    private static void addShareOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuIntroductionJFYRec,context.getString(R.string.menu_introduction_jfy_rec),"",R.drawable.ic_popup_introduction,object);
    }

    private static void addManageOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuIntroductionPlaylist,context.getString(R.string.menu_introduction_playlist),"",R.drawable.ic_popup_introduction,object);
    }

    private static void addAddToPlaylistOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuQualitySetting,context.getString(R.string.menu_quality_setting),"",R.drawable.ic_popup_similar,object);
    }

    private static void addCommentOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuAddSongToPlaylist,context.getString(R.string.menu_add_to_playlist),"",R.drawable.ic_popup_add_to_playlist,object);
    }

    private static void addSearchOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        // Titled menu_delete, like the entries for ID_menuDeleteSongMusicRecognize,
        // ID_menuDeleteSongLocal, ID_menuDeleteSong and ID_menuDeleteSongMusicRecognizeNoRight.
        // These rows look alike, so code reacting to a choice has to tell them apart by id.
        addEntryDefault(menuItemTags,R.id.ID_menuDeleteSongRecently,context.getString(R.string.menu_delete),"",R.drawable.ic_popup_edit,object);
    }

    private static void addDetailsOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuShare,context.getString(R.string.menu_share),"",R.drawable.ic_popup_share,object);
    }

    private static void addCollectOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuAlbum,context.getString(R.string.menu_album_info),"",R.drawable.ic_popup_collect,object);
    }

    private static void addQueueOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuSinger,context.getString(R.string.menu_singer),"",R.drawable.ic_popup_singer,object);
    }

    private static void addPlayOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        // Shares its icon with addCopyLinkOption; addConditionalOption picks one of the two.
        addEntryDefault(menuItemTags,R.id.ID_menuAddFavorite,context.getString(R.string.Add_Favorite),"",R.drawable.ic_popup_add_favorite,object);
    }

    private static void addLyricsOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuCountdown,context.getString(R.string.Countdown_Timer),"",R.drawable.ic_popup_timer,object);
    }

    private static void addInfoOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuAddPlayingSongList,context.getString(R.string.menu_add_to_playing_list),"",R.drawable.ic_popup_album_info,object);
    }

    private static void addSettingsOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuFilterAllMySongSinger,context.getString(R.string.menu_filter_all_my_song_singer),"",R.drawable.ic_popup_settings,object);
    }

    private static void addSaveOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuEqualizer,context.getString(R.string.EQUALIZER),"",R.drawable.ic_popup_download_all,object);
    }

    private static void addUploadOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuFilterAllMySongAlbum,context.getString(R.string.menu_filter_all_my_song_album),"",R.drawable.ic_popup_queue,object);
    }

    private static void addOpenOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuFilterAllMySong,context.getString(R.string.menu_filter_all_my_song),"",R.drawable.ic_popup_album_edit,object);
    }

    private static void addCopyLinkOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuRemoveFavorite,context.getString(R.string.Remove_Favorite),"",R.drawable.ic_popup_add_favorite,object);
    }

    private static void addFavoriteOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeleteAlbum,context.getString(R.string.DELETE_Album),"",R.drawable.ic_popup_edit,object);
    }

    private static void addRenameOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuSortAlbum,context.getString(R.string.menu_sort_album),"",R.drawable.ic_popup_sort,object);
    }

    private static void addDownloadOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuIntroductionSinger,context.getString(R.string.menu_introduction_singer),"",R.drawable.ic_popup_lyric,object);
    }

    private static void addMoveOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuSortSinger,context.getString(R.string.menu_sort_singer),"",R.drawable.ic_popup_sort,object);
    }

    private static void addRemoveOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeleteSinger,context.getString(R.string.DELETE_Singer),"",R.drawable.ic_popup_edit,object);
    }

    private static void addPlayNextOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuAddPodcastWaitingToListen,context.getString(R.string.menu_add_to_waiting_list),"",R.drawable.ic_popup_play_next,object);
    }

    private static void addPlayLaterOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeletePodcastWaitingToListen,context.getString(R.string.DELETE_Waiting_To_Listen),"",R.drawable.ic_popup_edit,object);
    }

    private static void addHideOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuRenamePlaylist,context.getString(R.string.Rename_Playlist),"",R.drawable.ic_popup_favorite,object);
    }

    private static void addSubscribeOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuSpeed,context.getString(R.string.Speed_Title),"",R.drawable.ic_popup_speed,object);
    }

    private static void addLikeOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuEditPlaylist,context.getString(R.string.menu_edit_playlist),"",R.drawable.ic_popup_favorite,object);
    }

    private static void addRepeatOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeletePodcast,context.getString(R.string.DELETE_Podcast),"",R.drawable.ic_popup_edit,object);
    }

    private static void addCustomEntry(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object, final boolean dark){
        // The only helper with a subtitle, the No_Download_Right string, and the only one whose
        // needShow comes from the caller. Builders without a dark parameter pass true.
        addEntry(menuItemTags,R.id.ID_menuDownloadSong,context.getString(R.string.menu_download),context.getString(R.string.No_Download_Right),R.drawable.ic_popup_download, object,dark);
    }

    private static void addFollowOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeletePlaylist,context.getString(R.string.DELETE_Playlist),"",R.drawable.ic_popup_edit,object);
    }

    private static void addUnfollowOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuSortPlaylist,context.getString(R.string.menu_sort_playlist),"",R.drawable.ic_popup_sort,object);
    }

    private static void addMuteOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuEditProfile,context.getString(R.string.Edit_Profile),"",R.drawable.ic_popup_favorite,object);
    }

    private static void addPinOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuSortSong,context.getString(R.string.menu_sort_song),"",R.drawable.ic_popup_sort,object);
    }

    private static void addRemindOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeleteSongMusicRecognize,context.getString(R.string.menu_delete),"",R.drawable.ic_popup_edit,object);
    }

    private static void addTagOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeleteSongLocal,context.getString(R.string.menu_delete),"",R.drawable.ic_popup_edit,object);
    }

    private static void addStatusOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeleteSong,context.getString(R.string.menu_delete),"",R.drawable.ic_popup_edit,object);
    }

    private static void addSortOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuDeleteSongMusicRecognizeNoRight,context.getString(R.string.menu_delete),"",R.drawable.ic_popup_edit,object);
    }

    private static void addFilterOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuNotify,context.getString(R.string.menu_song_info),"",R.drawable.ic_popup_mv,object);
    }

    private static void addGenericOption(final Context context, final ArrayList<MenuItemTag> menuItemTags, final Object object){
        addEntryDefault(menuItemTags,R.id.ID_menuPodcast,context.getString(R.string.menu_podcast),"",R.drawable.ic_popup_play,object);
    }

    /**
     * 根据条件决定显示复制链接还是播放
     */
    private static void addConditionalOption(final Context context,
                                             final boolean showOption,
                                             final boolean copyLinkWhenTrue,
                                             final ArrayList<MenuItemTag> menuItemTags){
        // With showOption false nothing is appended. Otherwise exactly one entry is added:
        // ID_menuRemoveFavorite when copyLinkWhenTrue is true and ID_menuAddFavorite when it is
        // false, both with null data.
        if(!showOption)return;
        if(copyLinkWhenTrue){
            addCopyLinkOption(context,menuItemTags,null);
        }else {
            addPlayOption(context,menuItemTags,null);
        }
    }

}
