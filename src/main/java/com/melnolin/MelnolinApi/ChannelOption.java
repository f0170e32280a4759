/*
 * Holds static catalogues of id/name options for language channels, new-song tabs and MV types. It
 * also has helpers that turn a list into display names and find a list position from an id. Ids
 * are strings that do not follow list order, so callers map between the two with indexOfId.
 */
package com.melnolin.MelnolinApi;

import java.util.ArrayList;

public class ChannelOption {
    /**
     * These default to "", so the two-argument constructor leaves flag and userdata empty rather
     * than null.
     */
    public String id = "";
    public String name = "";
    public String flag = "";
    public String userdata = "";

    public ChannelOption(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public ChannelOption(String id, String name, String flag, String userdata) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.userdata = userdata;
    }

    /**
     * Ids skip values, and "19" comes before "18", so a position never equals its id; for example
     * "19" is at index 8.
     */
    public static ArrayList<ChannelOption> getLanguageList() {
        ArrayList<ChannelOption> result = new ArrayList<ChannelOption>();
        result.add(new ChannelOption("1", "國語"));
        result.add(new ChannelOption("2", "西洋"));
        result.add(new ChannelOption("3", "日語"));
        result.add(new ChannelOption("4", "韓語"));
        result.add(new ChannelOption("5", "台語"));
        result.add(new ChannelOption("8", "粵語"));
        result.add(new ChannelOption("9", "電視"));
        result.add(new ChannelOption("10", "電影"));
        result.add(new ChannelOption("19", "古典"));
        result.add(new ChannelOption("18", "爵士"));
        return result;
    }

    public static ArrayList<ChannelOption> getNewSongTabs() {
        ArrayList<ChannelOption> result = new ArrayList<ChannelOption>();
        result.add(new ChannelOption("99", "新歌", "0", ""));
        result.add(new ChannelOption("1", "國語", "0", ""));
        result.add(new ChannelOption("2", "西洋", "0", ""));
        result.add(new ChannelOption("3", "日語", "0", ""));
        result.add(new ChannelOption("4", "韓語", "0", ""));
        return result;
    }

    public static ArrayList<ChannelOption> getMvTypes() {
        ArrayList<ChannelOption> result = new ArrayList<ChannelOption>();
        result.add(new ChannelOption("6", "歌手訪問"));
        result.add(new ChannelOption("8", "自製影片"));
        result.add(new ChannelOption("1", "正式MV"));
        result.add(new ChannelOption("4", "預告片"));
        result.add(new ChannelOption("2", "幕後花絮"));
        result.add(new ChannelOption("3", "特別版MV"));
        result.add(new ChannelOption("5", "歌手問候"));
        result.add(new ChannelOption("7", "其他"));
        return result;
    }

    /**
     * Returns null, not an empty array, when the list is null or empty; otherwise names keep list
     * order.
     */
    public static String[] toNameArray(ArrayList<ChannelOption> list) {
        String[] result = null;
        if (list != null && list.size() > 0) {
            ArrayList<String> nameArray = new ArrayList<String>();
            for (ChannelOption option : list) {
                nameArray.add(option.name);
            }

            result = nameArray.toArray(new String[nameArray.size()]);
        }

        return result;
    }

    /**
     * The first match wins. A null or empty list, or an id that is absent, returns 0, which is the
     * same as a match on the first item; for example, "7" in getLanguageList gives 0.
     */
    public static int indexOfId(ArrayList<ChannelOption> list, String id) {
        int result = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(id)) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }
}
