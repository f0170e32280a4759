/*
 * Maps analytics screen identifiers to shared TrackItem instances, each built once from two
 * strings. Fixed screens are public constants; category-based screens are reached through five
 * lookup methods that turn a numeric category string from the caller into one item of a group.
 * Each lookup parses the string, matches it against fixed numbers, then overwrites the matched
 * item's label with "prefix(" + name + ")" before returning that same object. Because the items
 * are static singletons, a label written by a lookup stays on that instance and is seen by any
 * later holder of it, including direct readers of the public podcast channel constants.
 */
package app.screens;

import android.text.TextUtils;

import com.melnolin.Tracker.TrackItem;

/**
 * Holds only static members and no instance fields; the mutable part is the label field on each
 * TrackItem object, which is shared across the whole process.
 */
public class TrackerLabels {
    /**
     * Public constants for screens whose identity does not depend on runtime data; callers pass
     * them as they are, and nothing in this class rewrites their labels except for the eight
     * podcast channel items further down.
     */
    public static final TrackItem mainMenu = new TrackItem("S0001", "主選單");
    public static final TrackItem onlineSearch = new TrackItem("S0002", "線上搜尋");
    public static final TrackItem allSearch = new TrackItem("S0003", "全部搜尋");
    public static final TrackItem songSearch = new TrackItem("S0004", "歌曲搜尋");
    public static final TrackItem singerSearch = new TrackItem("S0005", "歌手搜尋");
    public static final TrackItem albumSearch = new TrackItem("S0006", "專輯搜尋");
    public static final TrackItem songListSearch = new TrackItem("S0007", "歌單搜尋");
    public static final TrackItem lyricsSearch = new TrackItem("S0008", "歌詞搜尋");
    public static final TrackItem mvSearch = new TrackItem("S0009", "MV搜尋");
    public static final TrackItem userSearch = new TrackItem("S0010", "使用者搜尋");
    public static final TrackItem singerBrowse = new TrackItem("S0011", "歌手總覽");
    public static final TrackItem musicNews = new TrackItem("S0012", "音樂速報");
    /**
     * hotRankLabel never returns this constant; it picks only from the private hotRank items
     * below, so the home screen and the category screens carry different codes.
     */
    public static final TrackItem hotRankHome = new TrackItem("S0034", "熱門排行(首頁)");
    /**
     * songListLabel never returns this constant; its results, including the fallback, come only
     * from the private songList items below.
     */
    public static final TrackItem songListHome = new TrackItem("S0046", "歌單(首頁)");
    public static final TrackItem podcastNews = new TrackItem("S0175", "Podcast(速報)");
    public static final TrackItem podcastExplore = new TrackItem("S0174", "Podcast(探索)");
    public static final TrackItem podcastWaitList = new TrackItem("S0163", "Podcast待聽清單");
    public static final TrackItem podcastChannelRank = new TrackItem("S0167", "Podcast(頻道排行榜)");
    public static final TrackItem podcastSingleRank = new TrackItem("S0168", "Podcast(單元排行榜)");
    public static final TrackItem podcastMoreHot = new TrackItem("S0178", "Podcast 分類頻道 更多 熱門");
    public static final TrackItem podcastMoreNew = new TrackItem("S0177", "Podcast 分類頻道 更多 最新");
    /**
     * podcastChannelLabel never returns this item; its fallback is podcastCelebrity instead.
     */
    public static final TrackItem podcastChannels = new TrackItem("S9999", "Podcast 分類頻道");
    /**
     * These eight public channel items are also the result pool of podcastChannelLabel, so after
     * that method has matched one of them, the label a reader sees here is whatever that method
     * last wrote for the same category number.
     */
    public static final TrackItem podcastCelebrity = new TrackItem("S0179", "Podcast 分類頻道(名人娛樂)");
    public static final TrackItem podcastBusiness = new TrackItem("S0180", "Podcast 分類頻道(商業理財)");
    public static final TrackItem podcastTech = new TrackItem("S0181", "Podcast 分類頻道(科技產業)");
    public static final TrackItem podcastMindLife = new TrackItem("S0182", "Podcast 分類頻道(心靈生活)");
    public static final TrackItem podcastNewsKnowledge = new TrackItem("S0183", "Podcast 分類頻道(新聞新知)");
    public static final TrackItem podcastLearning = new TrackItem("S0184", "Podcast 分類頻道(學習教材)");
    public static final TrackItem podcastFitness = new TrackItem("S0185", "Podcast 分類頻道(運動健康)");
    public static final TrackItem podcastParenting = new TrackItem("S0186", "Podcast 分類頻道(親子)");
    public static final TrackItem dashboardHome = new TrackItem("S0094", "情境電台(首頁)");
    public static final TrackItem memberExclusive = new TrackItem("S0158", "會員專屬");
    public static final TrackItem memberRedeem = new TrackItem("S0095", "會員專屬(紅利兌換)");
    public static final TrackItem memberOpass = new TrackItem("S0096", "會員專屬(OPASS)");
    public static final TrackItem myMusicHome = new TrackItem("S0097", "我的音樂(首頁)");
    public static final TrackItem myMusicAllSongs = new TrackItem("S0098", "我的音樂(全部歌曲)");
    public static final TrackItem myMusicAllAlbums = new TrackItem("S0099", "我的音樂(全部專輯)");
    public static final TrackItem myMusicAllSingers = new TrackItem("S0100", "我的音樂(全部歌手)");
    public static final TrackItem allSongsFilterResult = new TrackItem("S0101", "全部歌曲篩選歌手結果頁");
    public static final TrackItem allAlbumsFilterResult = new TrackItem("S0102", "全部歌曲篩選專輯結果頁");
    public static final TrackItem myMusicOffline = new TrackItem("S0103", "我的音樂(離線歌曲)");
    public static final TrackItem myMusicTransfer = new TrackItem("S0104", "我的音樂(傳輸中心)");
    public static final TrackItem myMusicRecentPlay = new TrackItem("S0105", "我的音樂(最近播放)");
    public static final TrackItem myMusicFavSongs = new TrackItem("S0106", "我的音樂(最愛歌單)");
    public static final TrackItem myMusicSortFavSongs = new TrackItem("S0107", "我的音樂(排序最愛歌單)");
    public static final TrackItem myMusicDeleteFavSongs = new TrackItem("S0108", "我的音樂(刪除最愛歌單)");
    public static final TrackItem myMusicFavPodcast = new TrackItem("S0170", "我的音樂(最愛Podcast)");
    public static final TrackItem myMusicSortFavPodcast = new TrackItem("S9999", "我的音樂(排序最愛Podcast)");
    public static final TrackItem myMusicDeleteFavPodcast = new TrackItem("S0176", "我的音樂(刪除最愛Podcast)");
    public static final TrackItem myMusicFavAlbums = new TrackItem("S0109", "我的音樂(最愛專輯)");
    public static final TrackItem myMusicSortFavAlbums = new TrackItem("S0110", "我的音樂(排序最愛專輯)");
    public static final TrackItem myMusicDeleteFavAlbums = new TrackItem("S0111", "我的音樂(刪除最愛專輯)");
    public static final TrackItem myMusicFavSingers = new TrackItem("S0112", "我的音樂(最愛歌手)");
    public static final TrackItem myMusicSortFavSingers = new TrackItem("S0113", "我的音樂(排序最愛歌手)");
    public static final TrackItem myMusicDeleteFavSingers = new TrackItem("S0114", "我的音樂(刪除最愛歌手)");
    public static final TrackItem myMusicRenamePlaylist = new TrackItem("S0115", "我的音樂(歌單更名)");
    public static final TrackItem myMusicSortPlaylists = new TrackItem("S0116", "我的音樂(排序歌單)");
    public static final TrackItem myMusicDeletePlaylists = new TrackItem("S0117", "我的音樂(刪除歌單)");
    public static final TrackItem personalFileHome = new TrackItem("S0118", "個人檔案(首頁)");
    public static final TrackItem personalFileEdit = new TrackItem("S0119", "個人檔案(編輯檔案)");
    public static final TrackItem personalFilePlaylist = new TrackItem("S0120", "個人檔案(開放歌單)");
    public static final TrackItem personalFileFollowing = new TrackItem("S0121", "個人檔案(關注名單)");
    public static final TrackItem personalFileFans = new TrackItem("S0122", "個人檔案(粉絲名單)");
    public static final TrackItem recognitionHome = new TrackItem("S0123", "音樂辨識(首頁)");
    public static final TrackItem recognitionHistoryList = new TrackItem("S0124", "音樂辨識(歷史紀錄列表)");
    public static final TrackItem recognitionHistoryResult = new TrackItem("S0125", "音樂辨識(歷史紀錄辨識結果)");
    public static final TrackItem recognitionRecordManage = new TrackItem("S0126", "音樂辨識(紀錄管理)");
    public static final TrackItem settingsHome = new TrackItem("S0127", "設定(首頁)");
    public static final TrackItem settingsAccount = new TrackItem("S0128", "設定(會員帳號)");
    public static final TrackItem settingsChangePassword = new TrackItem("S0129", "設定(修改密碼)");
    public static final TrackItem settingsPayment = new TrackItem("S0130", "設定(付費儲值)");
    public static final TrackItem settingsUsage = new TrackItem("S0131", "設定(使用說明)");
    public static final TrackItem settingsFeedback = new TrackItem("S0132", "設定(問題回報)");
    public static final TrackItem settingsOfflineQuota = new TrackItem("S0133", "設定(離線歌曲數量設定)");
    public static final TrackItem settingsDeleteTempFiles = new TrackItem("S0134", "設定(刪除暫存檔案)");
    public static final TrackItem settingsPlayTimer = new TrackItem("S0135", "設定(播放定時停止設定)");
    public static final TrackItem settingsSoundQuality = new TrackItem("S0151", "設定(音質設定)");
    public static final TrackItem settingsOfflineStorage = new TrackItem("S0153", "設定(離線歌曲儲存位置)");
    public static final TrackItem settingsEqualizer = new TrackItem("S0154", "設定(等化器)");
    public static final TrackItem settingsDeleteAllOffline = new TrackItem("S0155", "設定(刪除全部離線歌曲)");
    public static final TrackItem settingsClearSearchHistory = new TrackItem("S0156", "設定(清除搜尋記錄)");
    public static final TrackItem clearRecentDialog = new TrackItem("S9999", "設定(清除最近播放)");
    public static final TrackItem settingsPrivacyPolicy = new TrackItem("S9999", "設定(隱私權政策)");
    public static final TrackItem settingsServiceTerms = new TrackItem("S9999", "設定(服務使用條款)");
    public static final TrackItem playerGeneral = new TrackItem("S0136", "播放頁(一般)");
    public static final TrackItem playerRadio = new TrackItem("S0137", "播放頁(電台)");
    public static final TrackItem playerLyrics = new TrackItem("S0138", "播放頁(歌詞頁)");
    public static final TrackItem playerNowPlaying = new TrackItem("S0139", "播放頁(現正播放列表)");
    public static final TrackItem playerSpeedSelect = new TrackItem("S9999", "播放頁(選擇播放速度)");
    public static final TrackItem selectSongPage = new TrackItem("S0152", "選擇歌曲頁");
    public static final TrackItem selectSongListPage = new TrackItem("S0157", "選擇歌單頁");
    public static final TrackItem selectPodcastPage = new TrackItem("S0169", "選擇待聽頁");
    public static final TrackItem singerPage = new TrackItem("S0140", "歌手頁");
    public static final TrackItem singerHotSongs = new TrackItem("S0141", "歌手頁(熱門歌曲)");
    public static final TrackItem singerHistoricalAlbums = new TrackItem("S0142", "歌手頁(歷年專輯)");
    public static final TrackItem singerRelatedAudio = new TrackItem("S0143", "歌手頁(相關影音)");
    public static final TrackItem singerIntro = new TrackItem("S0144", "歌手頁(歌手介紹)");
    public static final TrackItem albumPage = new TrackItem("S0145", "專輯頁");
    public static final TrackItem albumIntro = new TrackItem("S0146", "專輯頁(專輯介紹)");
    public static final TrackItem songListPage = new TrackItem("S0147", "歌單頁");
    public static final TrackItem songListIntro = new TrackItem("S0148", "歌單頁(歌單介紹)");
    public static final TrackItem podcastHomePage = new TrackItem("S0164", "Podcast頁(頻道主頁面)");
    public static final TrackItem podcastChannelIntro = new TrackItem("S0165", "Podcast頁(Channel介紹)");
    public static final TrackItem podcastItemIntro = new TrackItem("S0166", "Podcast頁(Item介紹)");
    public static final TrackItem loginHome = new TrackItem("S0149", "登入(首頁)");
    public static final TrackItem mvPlayer = new TrackItem("S0150", "MV播放器");
    public static final TrackItem livePlayer = new TrackItem("S0161", "直播播放器");
    public static final TrackItem albumOfYou = new TrackItem("S0159", "專屬於你頁");
    public static final TrackItem albumOfYouIntro = new TrackItem("S0160", "專屬於你頁(專屬於你介紹)");
    public static final TrackItem recommendedSingers = new TrackItem("S9999", "推薦歌手");
    public static final TrackItem sharedMusic = new TrackItem("S9999", "心聲分享");

    /**
     * Private pool for artistVideoLabel; callers reach these only through that method, so once an
     * item has been matched, its label reflects the name from the most recent matching call.
     */
    private static final TrackItem artistVideoAll = new TrackItem("S0025", "藝人影音(全部)");
    private static final TrackItem artistVideoOwn = new TrackItem("S0026", "藝人影音(Tunely自製影片)");
    private static final TrackItem artistVideoOfficialMv = new TrackItem("S0027", "藝人影音(正式MV)");
    private static final TrackItem artistVideoTrailer = new TrackItem("S0028", "藝人影音(預告片)");
    private static final TrackItem artistVideoBehindScenes = new TrackItem("S0029", "藝人影音(幕後花絮)");
    private static final TrackItem artistVideoSpecialMv = new TrackItem("S0030", "藝人影音(特別版MV)");
    private static final TrackItem artistVideoQa = new TrackItem("S0031", "藝人影音(歌手問候)");
    private static final TrackItem artistVideoInterview = new TrackItem("S0032", "藝人影音(歌手訪問)");
    private static final TrackItem artistVideoOther = new TrackItem("S0033", "藝人影音(其他類)");

    /**
     * Picks the artist-video item for a numeric category string and stamps it with the caller's
     * display name. The numbers do not follow code order: 8 gives artistVideoOwn (S0026) while 1
     * to 7 fill the rest. Example: ("4", "預告片") parses to 4, selects artistVideoTrailer and sets
     * its label to "藝人影音(預告片)".
     */
    public static TrackItem artistVideoLabel(String pkMAttr, String name) {
        // TextUtils.isEmpty is true for null or zero-length input; the all-videos item is then
        // returned without touching its label, so the caller gets whatever label that instance
        // last carried.
        if (TextUtils.isEmpty(pkMAttr)) return artistVideoAll;

        // Integer.valueOf throws NumberFormatException for text that is not a plain base-10
        // integer, including padded input such as " 4"; nothing here catches it, so it reaches the
        // caller. Negative or unlisted numbers parse fine and fall through to the default below.
        int num = Integer.valueOf(pkMAttr);
        // Stays null when no branch matches, and that is what sends control to the fallback return
        // after the chain.
        TrackItem item = null;
        if (num == 0) {    // 全部
            item = artistVideoAll;
        } else if (num == 8) { // 自製影片
            item = artistVideoOwn;
        } else if (num == 1) { // 正式MV
            item = artistVideoOfficialMv;
        } else if (num == 4) { // 預告片
            item = artistVideoTrailer;
        } else if (num == 2) { // 幕後花絮
            item = artistVideoBehindScenes;
        } else if (num == 3) { // 特別版MV
            item = artistVideoSpecialMv;
        } else if (num == 5) { // 歌手問候
            item = artistVideoQa;
        } else if (num == 6) { // 歌手訪問
            item = artistVideoInterview;
        } else if (num == 7) { // 其他類
            item = artistVideoOther;
        }
        // Only a matched item is relabeled. The label is written onto the shared static instance,
        // so the new text stays for every later caller that receives or already holds this object.
        // A null name yields "藝人影音(null)" through Java string concatenation.
        if (item != null) {
            item.label = "藝人影音(" + name + ")";
            return item;
        }
        // Reached for unmatched numbers such as 9 or -1; the default comes back with its label
        // unchanged, unlike on the matched path.
        return artistVideoAll;
    }

    /**
     * Private pool for latestAlbumLabel. The codes run S0014 to S0023 in field order, but the
     * category numbers in that method do not: for example, 8 maps to S0019 and 19 maps to S0022.
     */
    private static final TrackItem latestAlbumMandarin = new TrackItem("S0014", "最新專輯(國語)");
    private static final TrackItem latestAlbumWestern = new TrackItem("S0015", "最新專輯(西洋)");
    private static final TrackItem latestAlbumJapanese = new TrackItem("S0016", "最新專輯(日語)");
    private static final TrackItem latestAlbumKorean = new TrackItem("S0017", "最新專輯(韓語)");
    private static final TrackItem latestAlbumTaiwanese = new TrackItem("S0018", "最新專輯(台語)");
    private static final TrackItem latestAlbumCantonese = new TrackItem("S0019", "最新專輯(粵語)");
    private static final TrackItem latestAlbumTv = new TrackItem("S0020", "最新專輯(電視)");
    private static final TrackItem latestAlbumMovie = new TrackItem("S0021", "最新專輯(電影)");
    private static final TrackItem latestAlbumClassic = new TrackItem("S0022", "最新專輯(古典)");
    private static final TrackItem latestAlbumSinger = new TrackItem("S0023", "最新專輯(爵士)");

    /**
     * Same shape as artistVideoLabel: parse the category number, pick an item, and overwrite its
     * label with "最新專輯(" + name + ")". Numbers 0, 6, 7 and 11 to 17 have no branch and resolve to
     * the Mandarin default; for example, ("7", "x") returns latestAlbumMandarin with its label
     * left as before.
     */
    public static TrackItem latestAlbumLabel(String pkMAttr, String name) {
        // Empty input returns the same default as an unmatched number, so callers cannot tell "no
        // category" from "unknown category" by looking at the result.
        if (TextUtils.isEmpty(pkMAttr)) return latestAlbumMandarin;

        // Non-numeric text throws NumberFormatException here before any item is chosen, so no
        // label changes on that path.
        int num = Integer.valueOf(pkMAttr);
        TrackItem item = null;
        if (num == 1) {    // 國語
            item = latestAlbumMandarin;
        } else if (num == 2) { // 西洋
            item = latestAlbumWestern;
        } else if (num == 3) { // 日語
            item = latestAlbumJapanese;
        } else if (num == 4) { // 韓語
            item = latestAlbumKorean;
        } else if (num == 5) { // 台語
            item = latestAlbumTaiwanese;
        } else if (num == 8) { // 粵語
            item = latestAlbumCantonese;
        } else if (num == 9) { // 電視
            item = latestAlbumTv;
        } else if (num == 10) { // 電影
            item = latestAlbumMovie;
        } else if (num == 19) { // 古典
            item = latestAlbumClassic;
        } else if (num == 18) { // 爵士
            item = latestAlbumSinger;
        }
        // Example: ("18", "爵士") selects latestAlbumSinger (S0023) and sets its label to
        // "最新專輯(爵士)". The write lands on the static instance and is kept for later calls.
        if (item != null) {
            item.label = "最新專輯(" + name + ")";
            return item;
        }
        // Unmatched numbers return the Mandarin item without relabeling it, so it may still show
        // the name written by an earlier call with "1".
        return latestAlbumMandarin;
    }

    /**
     * losslessLabel matches numbers outside the 1-to-19 range used by the album and rank lookups:
     * 99 selects losslessNew, 100 selects losslessPopular, and 0 selects losslessBurned.
     */
    private static final TrackItem losslessNew = new TrackItem("S0088", "無損音質(新歌)");
    private static final TrackItem losslessMandarin = new TrackItem("S0089", "無損音質(國語)");
    private static final TrackItem losslessWestern = new TrackItem("S0090", "無損音質(西洋)");
    private static final TrackItem losslessJapanese = new TrackItem("S0091", "無損音質(日語)");
    private static final TrackItem losslessKorean = new TrackItem("S0092", "無損音質(韓語)");
    private static final TrackItem losslessBurned = new TrackItem("S0093", "無損音質(發燒友)");
    private static final TrackItem losslessPopular = new TrackItem("S0087", "無損音質(熱門推薦)");

    /**
     * Resolves a lossless-audio category number. Matched numbers are 0 to 4, 99 and 100; anything
     * else, for example "5", returns losslessNew with its label unchanged. Example: ("100",
     * "熱門推薦") selects losslessPopular and relabels it "無損音質(熱門推薦)".
     */
    public static TrackItem losslessLabel(String pkMAttr, String name) {
        // Empty input yields losslessNew, the same object as category 99, and does not relabel it.
        if (TextUtils.isEmpty(pkMAttr)) return losslessNew;

        // A NumberFormatException from non-integer text propagates to the caller uncaught.
        int num = Integer.valueOf(pkMAttr);
        TrackItem item = null;
        if (num == 99) {    // 新歌
            item = losslessNew;
        } else if (num == 1) { // 國語
            item = losslessMandarin;
        } else if (num == 2) { // 西洋
            item = losslessWestern;
        } else if (num == 3) { // 日語
            item = losslessJapanese;
        } else if (num == 4) { // 韓語
            item = losslessKorean;
        } else if (num == 0) { // 發燒友
            item = losslessBurned;
        } else if (num == 100) { // 熱門推薦
            item = losslessPopular;
        }

        // The label rewrite mutates the shared instance, so a later empty or unmatched call
        // returns losslessNew carrying whatever label a previous "99" call wrote.
        if (item != null) {
            item.label = "無損音質(" + name + ")";
            return item;
        }
        return losslessNew;
    }

    /**
     * Private pool for hotRankLabel. For the categories it shares with latestAlbumLabel, the
     * branch numbers are the same (8 粵語, 9 電視, 10 電影, 18 爵士, 19 古典), and it adds 99 for the
     * new-songs item.
     */
    private static final TrackItem hotRankNew = new TrackItem("S0035", "熱門排行(新歌)");
    private static final TrackItem hotRankMandarin = new TrackItem("S0036", "熱門排行(國語)");
    private static final TrackItem hotRankWestern = new TrackItem("S0037", "熱門排行(西洋)");
    private static final TrackItem hotRankJapanese = new TrackItem("S0038", "熱門排行(日語)");
    private static final TrackItem hotRankKorean = new TrackItem("S0039", "熱門排行(韓語)");
    private static final TrackItem hotRankTaiwanese = new TrackItem("S0040", "熱門排行(台語)");
    private static final TrackItem hotRankTv = new TrackItem("S0041", "熱門排行(電視)");
    private static final TrackItem hotRankCantonese = new TrackItem("S0042", "熱門排行(粵語)");
    private static final TrackItem hotRankMovie = new TrackItem("S0043", "熱門排行(電影)");
    private static final TrackItem hotRankSinger = new TrackItem("S0044", "熱門排行(爵士)");
    private static final TrackItem hotRankClassic = new TrackItem("S0045", "熱門排行(古典)");

    /**
     * Returns the hot-rank item for a category number and relabels it "熱門排行(" + name + ")".
     * Matched numbers are 1 to 5, 8 to 10, 18, 19 and 99. For example, ("6", name) matches nothing
     * and returns hotRankNew unrelabeled, while ("9", "電視") returns hotRankTv labelled "熱門排行(電視)".
     */
    public static TrackItem hotRankLabel(String pkMAttr, String name) {
        if (TextUtils.isEmpty(pkMAttr)) return hotRankNew;

        // As in the other lookups, an unparsable string throws NumberFormatException out of this
        // method before any item is chosen.
        int num = Integer.valueOf(pkMAttr);
        TrackItem item = null;
        if (num == 99) {    // 新歌
            item = hotRankNew;
        } else if (num == 1) { // 國語
            item = hotRankMandarin;
        } else if (num == 2) { // 西洋
            item = hotRankWestern;
        } else if (num == 3) { // 日語
            item = hotRankJapanese;
        } else if (num == 4) { // 韓語
            item = hotRankKorean;
        } else if (num == 5) { // 台語
            item = hotRankTaiwanese;
        } else if (num == 9) { // 電視
            item = hotRankTv;
        } else if (num == 8) { // 粵語
            item = hotRankCantonese;
        } else if (num == 10) { // 電影
            item = hotRankMovie;
        } else if (num == 18) { // 爵士
            item = hotRankSinger;
        } else if (num == 19) { // 古典
            item = hotRankClassic;
        }
        // The matched item is returned after its label is overwritten, and no copy is made. Two
        // calls that pick the same item therefore leave it with the label of whichever call wrote
        // last.
        if (item != null) {
            item.label = "熱門排行(" + name + ")";
            return item;
        }
        return hotRankNew;
    }

    /**
     * Private pool of 40 song-list categories for songListLabel. The codes follow field order from
     * S0047 to S0086, but the category numbers in that method do not: songListSongwriter (S0053)
     * is 17 and songListTravel (S0066) is 21.
     */
    private static final TrackItem songListAll = new TrackItem("S0047", "歌單(全部歌單)");
    private static final TrackItem songListChinese = new TrackItem("S0048", "歌單(華語)");
    private static final TrackItem songListEuropean = new TrackItem("S0049", "歌單(歐美)");
    private static final TrackItem songListJapaneseKorean = new TrackItem("S0050", "歌單(日韓)");
    private static final TrackItem songListVariety = new TrackItem("S0051", "歌單(綜合)");
    private static final TrackItem songListPop = new TrackItem("S0052", "歌單(流行)");
    private static final TrackItem songListSongwriter = new TrackItem("S0053", "歌單(說唱藝術)");
    private static final TrackItem songListAnime = new TrackItem("S0054", "歌單(動漫)");
    private static final TrackItem songListPerformance = new TrackItem("S0055", "歌單(演奏)");
    private static final TrackItem songListSinger = new TrackItem("S0056", "歌單(爵士)");
    private static final TrackItem songListClassic = new TrackItem("S0057", "歌單(古典)");
    private static final TrackItem songListElectronic = new TrackItem("S0058", "歌單(電音舞曲)");
    private static final TrackItem songListHipHop = new TrackItem("S0059", "歌單(嘻哈饒舌)");
    private static final TrackItem songListIndie = new TrackItem("S0060", "歌單(獨立音樂)");
    private static final TrackItem songListCountry = new TrackItem("S0061", "歌單(鄉村)");
    private static final TrackItem songListRock = new TrackItem("S0062", "歌單(搖滾)");
    private static final TrackItem songListChildren = new TrackItem("S0063", "歌單(兒童親子)");
    private static final TrackItem songListTvMovie = new TrackItem("S0064", "歌單(電視電影)");
    private static final TrackItem songListExercise = new TrackItem("S0065", "歌單(運動健身)");
    private static final TrackItem songListTravel = new TrackItem("S0066", "歌單(旅行郊遊)");
    private static final TrackItem songListParty = new TrackItem("S0067", "歌單(派對聚會)");
    private static final TrackItem songListConcert = new TrackItem("S0068", "歌單(演唱會)");
    private static final TrackItem songListRomance = new TrackItem("S0069", "歌單(戀愛浪漫)");
    private static final TrackItem songListSad = new TrackItem("S0070", "歌單(傷心)");
    private static final TrackItem songListMiss = new TrackItem("S0071", "歌單(想念)");
    private static final TrackItem songListLonely = new TrackItem("S0072", "歌單(孤單)");
    private static final TrackItem songListBlessing = new TrackItem("S0073", "歌單(祝福)");
    private static final TrackItem songListHappy = new TrackItem("S0074", "歌單(快樂)");
    private static final TrackItem songListHealing = new TrackItem("S0075", "歌單(療癒)");
    private static final TrackItem songListRelax = new TrackItem("S0076", "歌單(沉澱放鬆)");
    private static final TrackItem songListFresh = new TrackItem("S0077", "歌單(清新自在)");
    private static final TrackItem songListEncourage = new TrackItem("S0078", "歌單(加油打氣)");
    private static final TrackItem songListNewRecommend = new TrackItem("S0079", "歌單(新歌推薦)");
    private static final TrackItem songListNostalgia = new TrackItem("S0080", "歌單(懷舊經典)");
    private static final TrackItem songListRanking = new TrackItem("S0081", "歌單(排行金曲)");
    private static final TrackItem songListHotTopic = new TrackItem("S0082", "歌單(時事話題)");
    private static final TrackItem songListAwards = new TrackItem("S0083", "歌單(頒獎典禮)");
    private static final TrackItem songListSeasonal = new TrackItem("S0084", "歌單(畢業季)");
    private static final TrackItem songListCelebrity = new TrackItem("S0085", "歌單(名人堂)");
    private static final TrackItem songListFestival = new TrackItem("S0086", "歌單(節慶)");

    /**
     * Resolves a song-list category number from 0 to 42 and relabels the result "歌單(" + name +
     * ")". Numbers 5, 10 and 23 have no branch, nor does anything below 0 or above 42, so these
     * return songListAll unchanged. For example, ("23", "x") returns songListAll, while ("24",
     * "演唱會") returns songListConcert labelled "歌單(演唱會)".
     */
    public static TrackItem songListLabel(String pkMAttr, String name) {
        // Null or empty input returns songListAll, the same object as category 0, so its label may
        // show the name written by an earlier "0" call.
        if (TextUtils.isEmpty(pkMAttr)) return songListAll;

        // Integer.valueOf rejects non-integer text with NumberFormatException, which this method
        // lets propagate. The chain below then makes up to 40 comparisons per call.
        int num = Integer.valueOf(pkMAttr);
        TrackItem item = null;
        // The branch order is not numeric (17 down to 7 come after 6), but each number appears
        // once, so the order does not change the result.
        if (num == 0) {    // 全部歌單
            item = songListAll;
        } else if (num == 1) { // 華語
            item = songListChinese;
        } else if (num == 2) { // 歐美
            item = songListEuropean;
        } else if (num == 3) { // 日韓
            item = songListJapaneseKorean;
        } else if (num == 4) { // 綜合
            item = songListVariety;
        } else if (num == 6) { // 流行
            item = songListPop;
        } else if (num == 17) { // 說唱藝術
            item = songListSongwriter;
        } else if (num == 16) { // 動漫
            item = songListAnime;
        } else if (num == 15) { // 演奏
            item = songListPerformance;
        } else if (num == 14) { // 爵士
            item = songListSinger;
        } else if (num == 13) { // 古典
            item = songListClassic;
        } else if (num == 12) { // 電音舞曲
            item = songListElectronic;
        } else if (num == 11) { // 嘻哈饒舌
            item = songListHipHop;
        } else if (num == 9) { // 獨立音樂
            item = songListIndie;
        } else if (num == 8) { // 鄉村
            item = songListCountry;
        } else if (num == 7) { // 搖滾
            item = songListRock;
        } else if (num == 18) { // 兒童親子
            item = songListChildren;
        } else if (num == 19) { // 電視電影
            item = songListTvMovie;
        } else if (num == 20) { // 運動健身
            item = songListExercise;
        } else if (num == 21) { // 旅行郊遊
            item = songListTravel;
        } else if (num == 22) { // 派對聚會
            item = songListParty;
        } else if (num == 24) { // 演唱會
            item = songListConcert;
        } else if (num == 25) { // 戀愛浪漫
            item = songListRomance;
        } else if (num == 26) { // 傷心
            item = songListSad;
        } else if (num == 27) { // 想念
            item = songListMiss;
        } else if (num == 28) { // 孤單
            item = songListLonely;
        } else if (num == 29) { // 祝福
            item = songListBlessing;
        } else if (num == 30) { // 快樂
            item = songListHappy;
        } else if (num == 31) { // 療癒
            item = songListHealing;
        } else if (num == 32) { // 沉澱放鬆
            item = songListRelax;
        } else if (num == 33) { // 清新自在
            item = songListFresh;
        } else if (num == 34) { // 加油打氣
            item = songListEncourage;
        } else if (num == 35) { // 新歌推薦
            item = songListNewRecommend;
        } else if (num == 36) { // 懷舊經典
            item = songListNostalgia;
        } else if (num == 37) { // 排行金曲
            item = songListRanking;
        } else if (num == 38) { // 時事話題
            item = songListHotTopic;
        } else if (num == 39) { // 頒獎典禮
            item = songListAwards;
        } else if (num == 40) { // 畢業季
            item = songListSeasonal;
        } else if (num == 41) { // 名人堂
            item = songListCelebrity;
        } else if (num == 42) { // 節慶
            item = songListFestival;
        }

        // Relabeling here mutates a private static item, so every later return of the same
        // category carries this text until another call overwrites it.
        if (item != null) {
            item.label = "歌單(" + name + ")";
            return item;
        }
        return songListAll;
    }

    /**
     * Maps a podcast channel category number from 2 to 9 onto one of the public podcast channel
     * constants and relabels it "Podcast 分類頻道(" + name + ")". Because those constants are public,
     * code that reads TrackerLabels.podcastTech directly sees the label from the last call with
     * "4". Numbers 0, 1 and anything above 9 return podcastCelebrity unchanged.
     */
    public static TrackItem podcastChannelLabel(String pkMAttr, String name) {
        // Empty input shares its fallback with unmatched numbers, and podcastCelebrity is also the
        // item for category 2, so a single object answers all three kinds of input.
        if (TextUtils.isEmpty(pkMAttr)) return podcastCelebrity;

        // A NumberFormatException from non-integer text leaves this method uncaught.
        int num = Integer.valueOf(pkMAttr);
        TrackItem item = null;
        if (num == 2) {    // 名人娛樂
            item = podcastCelebrity;
        } else if (num == 3) { // 商業理財
            item = podcastBusiness;
        } else if (num == 4) { // 科技產業
            item = podcastTech;
        } else if (num == 5) { // 心靈生活
            item = podcastMindLife;
        } else if (num == 6) { // 新聞新知
            item = podcastNewsKnowledge;
        } else if (num == 7) { // 學習教材
            item = podcastLearning;
        } else if (num == 8) { // 運動健康
            item = podcastFitness;
        } else if (num == 9) { // 親子
            item = podcastParenting;
        }
        // Example: ("6", "新聞新知") selects podcastNewsKnowledge and sets its label to "Podcast
        // 分類頻道(新聞新知)", replacing any earlier text on that public constant.
        if (item != null) {
            item.label = "Podcast 分類頻道(" + name + ")";
            return item;
        }
        return podcastCelebrity;
    }
}
