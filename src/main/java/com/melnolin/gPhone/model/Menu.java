/*
 * Builds and caches a two-level menu: a static list of top-level menus, each with a title from the
 * menu_title string array and a list of SubMenu entries. getMenu fills this cache on its first
 * call from the given Context's resources, and later calls return the same list whatever context
 * they pass. setMySongList replaces the entries of the menu at index 3. A separate static list
 * records which group indexes are open. All of this state is static and shared by every caller.
 */
package com.melnolin.gPhone.model;

import android.content.Context;

import com.melnolin.gPhone.R;

import java.util.ArrayList;

public class Menu {

    private String               title;

    private ArrayList<SubMenu>   subMenuList;

    /**
     * This lazy cache is null until the first call to getMenu or setMySongList.
     */
    private static ArrayList<Menu> menuList;

    /**
     * These are the open group indexes. changeTitleOpenStatus adds or removes an index, so through
     * that method each index appears at most once.
     */
    private static ArrayList<Integer> subTitleOpenList = new ArrayList<Integer>();
    
	public static int index = 0;
	
	public static int top = 0;
	
    public static ArrayList<Menu> getMenu(Context context) {
        if (menuList == null) {
            menuList = new ArrayList<Menu>();
            
            String[] menuTitleAry = context.getResources().getStringArray(R.array.menu_title);
            // Builds one Menu per menu_title string. Only indexes 0, 1 and 2 get fixed entries,
            // and any later title starts with an empty list.
            for(int i = 0; i < menuTitleAry.length; i++) {
                Menu menu = new Menu();
                ArrayList<SubMenu> subMenuList = new ArrayList<SubMenu>();
                switch(i) {
                    case 0:
                        // Only this entry uses the three-argument constructor, which adds a tag
                        // image.
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.title_loseless_zone), R.drawable.markicon_cdmusic, R.drawable.lossless));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_ListenFirst), R.drawable.markicon_listenfirst));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_HotList), R.drawable.markicon_hot));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_RecommandList), R.drawable.markicon_recommand));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_OLife), R.drawable.markicon_funmusic));
                        // OPASS is a literal title rather than a string resource.
                        subMenuList.add(new SubMenu("OPASS", R.drawable.markicon_opass));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_MusicStation), R.drawable.markicon_musicstation));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_MVList), R.drawable.markicon_av));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.title_music_library), R.drawable.markicon_trackinglist));
                        break;
                    case 1:
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_TracingStarList), R.drawable.markicon_star));
                        break;
                    case 2:
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_SongList), R.drawable.markicon_playmusic));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_AlbumList), R.drawable.markicon_album));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_SingerList), R.drawable.markicon_singer));
                        subMenuList.add(new SubMenu(context.getResources().getString(R.string.TITLE_DownloadedSongList), R.drawable.markicon_download));
                        break;
                }
                
                // Each menu gets its own new list, so replacing one menu's entries leaves the
                // others untouched.
                menu.setSubMenuList(subMenuList);
                menu.setTitle(menuTitleAry[i]);
                menuList.add(menu);
            }
        }
        return menuList;
    }

    /**
     * menu_title must have at least four entries, or get(3) throws IndexOutOfBoundsException. The
     * given list is stored as passed, and the shared cached list is returned.
     */
    public static ArrayList<Menu> setMySongList(ArrayList<SubMenu> subMenuList, Context context) {    // 我的歌单挂在菜单数组第 3 项
        if (menuList == null) {
            getMenu(context);
        }

        menuList.get(3).setSubMenuList(subMenuList);

        return menuList;
    }

    public static ArrayList<Integer> subTitleOpenList() {
        return subTitleOpenList;
    }

    /**
     * Toggles a group. indexOf matches the Integer by value and returns its position, then
     * remove(int) drops that position. For example, with [2, 5], toggling 5 gives [2], and
     * toggling 7 instead gives [2, 5, 7].
     */
    public static void changeTitleOpenStatus(Integer groupIdx) {
        int idx = subTitleOpenList.indexOf(groupIdx);

        if (idx != -1) {
            subTitleOpenList.remove(idx);
        } else {
            subTitleOpenList.add(groupIdx);
        }
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the subMenuList
     */
    public ArrayList<SubMenu> getSubMenuList() {
        return subMenuList;
    }

    /**
     * @param subMenuList the subMenuList to set
     */
    public void setSubMenuList(ArrayList<SubMenu> subMenuList) {
        this.subMenuList = subMenuList;
    }

    /**
     * One menu entry: a title plus an icon resource. id and type are set only by the four-argument
     * constructor and tagImageResourceId only by the three-argument one; otherwise they stay null
     * or 0.
     */
    public static class SubMenu {

        private String id;
        private int    type;
        private String subTitle;
        private int    titleImg;
        private int    tagImageResourceId;

        public SubMenu (String subTitle, int titleImg, String id, int type) {
            this.subTitle = subTitle;
            this.titleImg = titleImg;
            this.id = id;
            this.type = type;
        }
        
        public SubMenu (String subTitle, int titleImg) {
            this.subTitle = subTitle;
            this.titleImg = titleImg;
        }
        
        public SubMenu (String subTitle, int titleImg, int tagImageResourceId) {
            this.subTitle = subTitle;
            this.titleImg = titleImg;
            this.tagImageResourceId = tagImageResourceId;
        }

        public String getId() {
            return id;
        }
        
        public int getType() {
            return type;
        }
        
        /**
         * @return the subTitle
         */
        public String getSubTitle() {
            return subTitle;
        }

        /**
         * @param subTitle the subTitle to set
         */
        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        /**
         * @return the titleImg
         */
        public int getTitleImg() {
            return titleImg;
        }

        /**
         * @param titleImg the titleImg to set
         */
        public void setTitleImg(int titleImg) {
            this.titleImg = titleImg;
        }
        
        /**
         * @return the tagImageResourceId
         */
        public int getTagImageResourceId() {
            return tagImageResourceId;
        }

    }

}
