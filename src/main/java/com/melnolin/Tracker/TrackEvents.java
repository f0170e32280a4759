/*
 * Defines a fixed catalogue of analytics tracking items, each a code paired with a readable label,
 * and static helpers that turn app state into one of those items or build a new one around a
 * runtime id. The shared constants are handed out as the same instances on every call. Helpers
 * that take ids, keywords or category ids allocate a fresh TrackItem per call instead. Other
 * helpers only map input to an existing constant: timer minutes, recognition mode, shuffle,
 * repeat, play order, open/close, song quality and audio-quality setting. One helper resolves a
 * song's local file path.
 */
package com.melnolin.Tracker;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.utility.FileUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.model.Song;
import com.melnolin.service.RepeatMode;

/**
 * All members are static; the class holds no per-instance state, and every public constant is
 * shared by all callers because TrackItem.label is not final, so assigning to it changes the label
 * everywhere.
 */
public class TrackEvents {
	
	/**
	 * Codes are grouped by prefix: the C items below name actions, the A items name targets or
	 * options, and the L items name list-play variants.
	 */
	public static final TrackItem versionInfo = new TrackItem("4", "EV0004版本");
	public static final TrackItem screenView = new TrackItem("C0001", "畫面瀏覽");
	public static final TrackItem addToPlayQueue = new TrackItem("C0002", "加入播放");
	public static final TrackItem playAllSongs = new TrackItem("C0003", "播放全曲");
	public static final TrackItem playTime = new TrackItem("C0004", "播放時間");
	public static final TrackItem addOfflineSong = new TrackItem("C0005", "加入下載離線歌曲");
	public static final TrackItem offlineSongDone = new TrackItem("C0006", "下載完畢離線歌曲");
	public static final TrackItem longPressDownload = new TrackItem("C0011", "點右上下載歌曲");
	public static final TrackItem addOfflineUnit = new TrackItem("C0045", "加入下載離線單元");
	public static final TrackItem offlineUnitDone = new TrackItem("C0046", "下載完畢離線單元");
	
	public static final TrackItem tapAddPlaylist = new TrackItem("C0008", "點擊加入歌單");
	public static final TrackItem playlistDone = new TrackItem("C0007", "加入歌單完成");
	
	public static final TrackItem longPressAddPlaylist = new TrackItem("C0010", "點右上加入歌單");
	public static final TrackItem tapMenuCheck = new TrackItem("C0009", "點三線三勾");
	public static final TrackItem share = new TrackItem("C0012", "分享");
	public static final TrackItem settings = new TrackItem("C0013", "設定");
	public static final TrackItem search = new TrackItem("C0014", "搜尋");
	public static final TrackItem banner = new TrackItem("C0015", "Banner");
	public static final TrackItem playVideo = new TrackItem("C0016", "播放影片");
	public static final TrackItem carModeScreen = new TrackItem("C0017", "車用介面");
	public static final TrackItem tapLogin = new TrackItem("C0021", "點選登入");
	public static final TrackItem login = new TrackItem("C0022", "登入");
	public static final TrackItem confirmBeforeLogin = new TrackItem("C0054", "confirm登入前");
	public static final TrackItem confirmAfterLogin = new TrackItem("C0023", "confirm登入後");
	public static final TrackItem fbBinding = new TrackItem("C0024", "FB綁定");
	public static final TrackItem musicRecognition = new TrackItem("C0025", "音樂辨識");
	public static final TrackItem continuousRecognition = new TrackItem("C0026", "連續辨識");
	public static final TrackItem playPage = new TrackItem("C0027", "播放頁");
	public static final TrackItem createPlaylist = new TrackItem("C0028", "建立歌單");
	public static final TrackItem allSongsSearchSongName = new TrackItem("C0029", "全部歌曲-搜尋歌曲名稱");
	public static final TrackItem allSongsSearchAlbumName = new TrackItem("C0030", "全部歌曲-搜尋專輯名稱");
	public static final TrackItem allSongsSearchArtistName = new TrackItem("C0031", "全部歌曲-搜尋歌手名稱");
	public static final TrackItem player = new TrackItem("C0033", "播放器");
	public static final TrackItem addToFavorite = new TrackItem("C0034", "加入最愛");
	public static final TrackItem desktopShortcut = new TrackItem("C0035", "桌面捷徑");
	public static final TrackItem longPressTopRightArtistPage = new TrackItem("C0036", "點右上角「…」的歌手頁");
	public static final TrackItem tapPlayPageArtistLink = new TrackItem("C0037", "點播放頁的歌手名連結");
	public static final TrackItem tapSingleListArtistPage = new TrackItem("C0038", "點單曲列表「…」的歌手頁");
	public static final TrackItem tapSearchResultArtistImage = new TrackItem("C0039", "點搜尋結果的歌手縮圖");
	public static final TrackItem tapSearchButton = new TrackItem("C0040", "點擊搜尋按鈕");
	public static final TrackItem longPressTopRightAddFavorite = new TrackItem("C0041", "點右上角「…」的加入最愛");
	public static final TrackItem startLiveBroadcast = new TrackItem("C0042", "開始直播");
	public static final TrackItem playLiveVideo = new TrackItem("C0043", "播放直播影片(大螢幕)");
	public static final TrackItem liveViewTime = new TrackItem("C0044", "直播觀看時間");
	public static final TrackItem addToListenList = new TrackItem("C0047", "加入待聽清單");
	public static final TrackItem deleteSong = new TrackItem("C0048", "刪除歌曲");
	public static final TrackItem deleteUnit = new TrackItem("C0049", "刪除單元");
	public static final TrackItem tapSleepTimerSettings = new TrackItem("C0050", "點選播放定時停止設定");
	public static final TrackItem checkVersionBefore = new TrackItem("C0052", "Check Version前");
	public static final TrackItem checkVersionAfter = new TrackItem("C0053", "Check Version後");
	public static final TrackItem tapPopup = new TrackItem("C0055", "點擊 Popup");
	public static final TrackItem rangeTapEvent = new TrackItem("C0056", "範圍點擊事件");
	
	/**
	 * Several items share code C9999 and differ only in label, so a receiver that keys on code
	 * alone cannot tell them apart.
	 */
	public static final TrackItem tap = new TrackItem("C9999", "點擊");
	public static final TrackItem musicRecognitionTapAddPlaylist = new TrackItem("C9999", "音樂辨識點擊加入歌單");
	public static final TrackItem shareVoice = new TrackItem("C9999", "心聲分享");
	
	public static final TrackItem artistKey = new TrackItem("A0001", "歌手");
	public static final TrackItem albumKey = new TrackItem("A0002", "專輯");
	public static final TrackItem playlistKey = new TrackItem("A0003", "歌單");
	public static final TrackItem albumBelongsToYou = new TrackItem("A0071", "專屬於你");
	public static final TrackItem lyricsStaticKey = new TrackItem("A0004", "歌詞 (有-靜態)");
	public static final TrackItem lyricsDynamicKey = new TrackItem("A0005", "歌詞 (有-動態)");
	public static final TrackItem lyricsNone = new TrackItem("A0006", "歌詞 (無)");
	public static final TrackItem artistIntro = new TrackItem("A0007", "歌手介紹");
	public static final TrackItem albumIntro = new TrackItem("A0008", "專輯介紹");
	public static final TrackItem playlistIntro = new TrackItem("A0009", "歌單介紹");
	public static final TrackItem personalAlbumIntro = new TrackItem("A0072", "專屬於你介紹");
	public static final TrackItem artistHotListPage = new TrackItem("A0010", "歌手熱門清單頁");
	public static final TrackItem singleSong = new TrackItem("A0011", "單曲");
	public static final TrackItem radioStation = new TrackItem("A0012", "電台");
	public static final TrackItem playOfflineSongs = new TrackItem("A0013", "離線播放歌曲");
	public static final TrackItem playOfflineUnits = new TrackItem("A0081", "離線播放單元");
	public static final TrackItem recentPlay = new TrackItem("A0014", "最近播放");
	public static final TrackItem ranking = new TrackItem("A0015", "排行榜");
	public static final TrackItem preciseRecognition = new TrackItem("A0016", "精準辨識");
	public static final TrackItem continuousRecognitionCode = new TrackItem("A0017", "連續辨識");
	/**
	 * Private, reachable only through forMode with mode 4; it reuses code A0017 from
	 * continuousRecognitionCode and differs only by label.
	 */
	private static final TrackItem continuousHumming = new TrackItem("A0017", "連續辨識(哼唱)");
	public static final TrackItem humming = new TrackItem("A0018", "哼唱辨識");
	public static final TrackItem facebookCode = new TrackItem("A0046", "FB");
	public static final TrackItem lineCode = new TrackItem("A0023", "Line");
	public static final TrackItem addSongsBatchDownload = new TrackItem("A0028", "加入歌時一併下載");
	public static final TrackItem audioQualitySettings = new TrackItem("A0029", "音質設定");
	public static final TrackItem offlineSongCountSettings = new TrackItem("A0030", "離線歌曲數量設定");
	public static final TrackItem offlineStorageLocation = new TrackItem("A0031", "離線歌曲儲存位置");
	public static final TrackItem messagePushFeature = new TrackItem("A0032", "訊息推播功能");
	/**
	 * A9999 is reused by several items below, with the label as the only distinguishing field.
	 */
	public static final TrackItem addSongStartPosition = new TrackItem("A9999", "加入至歌單歌曲起始位置");
	public static final TrackItem clearRecentPlayed = new TrackItem("A9999", "清除最近播放");
	public static final TrackItem deleteTempFiles = new TrackItem("A0033", "刪除暫存檔案");
	public static final TrackItem playTimerStopSettings = new TrackItem("A0034", "播放定時停止設定");
	public static final TrackItem equalizer = new TrackItem("A0035", "等化器");
	public static final TrackItem continuousRecognitionNotify = new TrackItem("A0036", "連續辨識結果通知");
	public static final TrackItem deleteAllOfflineSongs = new TrackItem("A0037", "刪除全部離線歌曲");
	public static final TrackItem clearSearchHistory = new TrackItem("A0038", "清除搜尋記錄");
	public static final TrackItem offlineListen = new TrackItem("A0039", "離線聽歌");
	public static final TrackItem autoConnectOnStartup = new TrackItem("A0040", "開啟軟體時自動連線");
	public static final TrackItem selectPlaybackSpeed = new TrackItem("A9999", "選擇播放速度");
	public static final TrackItem hotSearch = new TrackItem("A0041", "熱門搜尋");
	public static final TrackItem generalKeywordSearch = new TrackItem("A0042", "一般關鍵字搜尋");
	public static final TrackItem musicSpeedReport = new TrackItem("A0043", "音樂速報");
	public static final TrackItem songList  = new TrackItem("A0044", "歌單");
	public static final TrackItem artistVideo = new TrackItem("A0045", "藝人影音");
	public static final TrackItem artistPageRelatedVideo = new TrackItem("A0047", "歌手頁-相關影音");
	public static final TrackItem searchTab = new TrackItem("A0048", "搜尋");
	public static final TrackItem success = new TrackItem("A0049", "成功");
	public static final TrackItem failure = new TrackItem("A0050", "失敗");
	/**
	 * The timer items are private and handed out only by forTimerMinutes.
	 */
	private static final TrackItem timer30 = new TrackItem("A0051", "30");
	private static final TrackItem timer60 = new TrackItem("A0052", "60");
	private static final TrackItem timer90 = new TrackItem("A0053", "90");
	private static final TrackItem generalMode = new TrackItem("A0054", "一般");
	private static final TrackItem offlineMode = new TrackItem("A0055", "離線");
	public static final TrackItem playPageLabel = new TrackItem("A0056", "播放頁");
	public static final TrackItem previousTrack = new TrackItem("A0057", "上一首");
	public static final TrackItem nextTrack = new TrackItem("A0058", "下一首");
	public static final TrackItem play = new TrackItem("A0069", "播放");
	public static final TrackItem pause = new TrackItem("A0070", "暫停");
	/**
	 * Play-order and repeat items are private; forPlayOrder and forRepeatMode are the only way to
	 * obtain them.
	 */
	private static final TrackItem sequentialPlay = new TrackItem("A0059", "循序播放");
	private static final TrackItem randomPlay = new TrackItem("A0060", "隨機播放");
	private static final TrackItem repeatAll = new TrackItem("A0061", "全部循環");
	private static final TrackItem noRepeat = new TrackItem("A0062", "全部不循環");
	private static final TrackItem repeatOne = new TrackItem("A0063", "單曲循環");
	public static final TrackItem cancel = new TrackItem("A0064", "取消");
	public static final TrackItem allSongsFilterSongResult = new TrackItem("A0065", "全部歌曲篩選歌曲結果頁");
	public static final TrackItem allSongsFilterAlbumResult = new TrackItem("A0066", "全部歌曲篩選專輯結果頁");
	public static final TrackItem allSongsFilterArtistResult = new TrackItem("A0067", "全部歌曲篩選歌手結果頁");
	public static final TrackItem musicRecognitionA = new TrackItem("A0068", "音樂辨識");
	public static final TrackItem podcastItem = new TrackItem("A0073", "Podcast(Item)");
	public static final TrackItem podcastChannel = new TrackItem("A0074", "Podcast(Channel)");
	public static final TrackItem podcastChannelMore = new TrackItem("A0075", "Podcast(Channel)更多");
	public static final TrackItem podcastNews = new TrackItem("A0076", "Podcast速報");
	public static final TrackItem returnExplore = new TrackItem("A0077", "返回探索");
	public static final TrackItem back15Sec = new TrackItem("A0078", "倒退15秒");
	public static final TrackItem forward15Sec = new TrackItem("A0079", "快轉15秒");
	public static final TrackItem pendingList = new TrackItem("A0080", "待聽清單");
	public static final TrackItem newestChannel = new TrackItem("A0082", "最新頻道");
	public static final TrackItem popularChannel = new TrackItem("A0083", "熱門頻道");
	public static final TrackItem songLyricsSelect = new TrackItem("A9999", "歌詞選擇");
	public static final TrackItem imageSelect = new TrackItem("A9999", "圖片選擇");
	public static final TrackItem fontSelect = new TrackItem("A9999", "字型選擇");
	public static final TrackItem filterSelect = new TrackItem("A9999", "濾鏡選擇");
	
	public static final TrackItem listPlay = new TrackItem("L0001", "列表播放");
	public static final TrackItem randomPlayList = new TrackItem("L0002", "隨機播放");
	public static final TrackItem playIcon = new TrackItem("L0003", "播放icon");
	public static final TrackItem recommendedStation = new TrackItem("L0004", "推薦電台");
	public static final TrackItem generalStation = new TrackItem("L0005", "一般電台");
	public static final TrackItem podcastChannelLabel = new TrackItem("L0006", "Podcast頻道");
	
	/*
	 * quality
	 */
	private static final TrackItem cdQuality = new TrackItem("CD音質", "無損音質");
	/**
	 * Quality items use display text as their code, not an A/C-style code; forSongQuality and
	 * forAudioQuality select among them.
	 */
	private static final TrackItem quality320k = new TrackItem("320k", "320k");
	private static final TrackItem quality192k = new TrackItem("192k", "192k");
	private static final TrackItem generalQuality = new TrackItem("一般音質", "一般音質");
	private static final TrackItem highQuality = new TrackItem("高音質", "高音質");
	private static final TrackItem podcastQuality = new TrackItem("Podcast音質", "Podcast音質");
	
	/**
	 * Fallback returned by forArtistVideoCategory when no category id is given.
	 */
	private static final TrackItem allGenreId = new TrackItem("0", "藝人影音分類ID(全部)");
	
	/**
	 * Codes here are English words while confirm and cancelLabel use their label text as code.
	 */
	public static final TrackItem disconnect = new TrackItem("Disconnect", "確定斷開");
	public static final TrackItem connecting = new TrackItem("Connecting", "不確定斷開");
	public static final TrackItem confirm = new TrackItem("確定", "確定");
	public static final TrackItem cancelLabel = new TrackItem("取消", "取消");
	/**
	 * Private pair returned by forOpenClose.
	 */
	private static final TrackItem open = new TrackItem("Open", "開啟");
	private static final TrackItem close = new TrackItem("Close", "關閉");

	/*
	 * 會員登入label
	 */
	public static final TrackItem fetMember = new TrackItem("NBS", "Nimbus會員");
	/**
	 * Login-source items; code is a short source tag and label a longer description.
	 */
	public static final TrackItem facebookMember = new TrackItem("FB", "facebook會員");
	public static final TrackItem emailMember = new TrackItem("Email", "Email會員");
	public static final TrackItem friDayMember = new TrackItem("Lumen", "NimbusLumen音樂會員");
	
	/**
	 * Items naming where a player control was used; playPageKey uses the same text for code and
	 * label.
	 */
	public static final TrackItem playPageKey = new TrackItem("播放頁", "播放頁");
	public static final TrackItem miniPlayer = new TrackItem("mini", "mini播放器");
	public static final TrackItem notificationBarPlayer = new TrackItem("通知欄", "通知欄播放器");
	public static final TrackItem lyricsPagePlayer = new TrackItem("歌詞頁", "歌詞頁播放器");

	/**
	 * Any value other than 60 or 90 falls back to the 30-minute item, so 30, 45, 0 or a negative
	 * number all yield timer30.
	 */
	public static final TrackItem forTimerMinutes(int minutes){
		// Starting from timer30 makes it the default without listing it as a case.
		TrackItem res = timer30;
		switch (minutes) {
		case 60:
			res = timer60;
			break;
		case 90:
			res = timer90;
			break;

		default:
			break;
		}

		return res;
	}

	/**
	 * Maps a recognition mode given as a numeric string to its item: "1" precise, "2" humming, "3"
	 * continuous, "4" continuous humming. Any other number returns null.
	 */
	public static TrackItem forMode(String mode){
		// Null or "" returns null before parsing, so an empty mode never reaches Integer.valueOf.
		if(TextUtils.isEmpty(mode)){
			return null;
		}
		
		TrackItem res = null;
		// A non-numeric string such as "abc" makes Integer.valueOf throw NumberFormatException,
		// which this method does not catch.
		int m = Integer.valueOf(mode);
		if(m == 1){
			res = TrackEvents.preciseRecognition;
		}
		
		if (m == 3) {
			res = TrackEvents.continuousRecognitionCode;
		}
		
		if (m == 2) {
			res = TrackEvents.humming;
		}
		// The four checks are independent ifs; since m holds one value at most one matches, so the
		// order does not affect the result.
		if (m == 4){
			res = TrackEvents.continuousHumming;
		}
		
		return res;
	}
	/**
	 * true returns the A0055 item and false the A0054 item.
	 */
	public static final TrackItem forShuffle(boolean isShuffle) {
		if (isShuffle) {
			return offlineMode;
		}
		else {
			return generalMode;
		}
	}
	
	/**
	 * null and any RepeatMode other than REPEAT_ALL or REPEAT_ONE both map to noRepeat.
	 */
	public static final TrackItem forRepeatMode(RepeatMode repeatMode) {
		TrackItem res;

		// The null test keeps a null mode out of both equality branches so it falls through to the
		// else.
		if (repeatMode != null && repeatMode == RepeatMode.REPEAT_ALL) {
			res = repeatAll;
		}
		else
		if (repeatMode != null && repeatMode == RepeatMode.REPEAT_ONE) {
			res = repeatOne;
		}
		else {
			res = noRepeat;
		}

		return res;
	}
	
	/**
	 * true gives the A0060 item, false the A0059 item.
	 */
	public static final TrackItem forPlayOrder(boolean isRandomPlay) {
		if( isRandomPlay ){
			return randomPlay;
		} else {
			return sequentialPlay;
		}
	}
	
	/**
	 * Returns the shared allGenreId item for a null or empty category id. Otherwise it builds a
	 * new item whose code is the id and whose label embeds dimenstion, e.g. ("5", "x") gives code
	 * "5" with label 藝人影音分類ID(x).
	 */
	public static TrackItem forArtistVideoCategory(String categoryId, String dimenstion) {
		TrackItem category = null;
		// TextUtils.isEmpty treats null and "" alike, so both take the shared fallback.
		if(TextUtils.isEmpty(categoryId)){
			category = allGenreId;
		} else {
			// dimenstion is concatenated as is; a null value becomes the text "null" inside the
			// parentheses.
			category = new TrackItem(categoryId, "藝人影音分類ID(" + dimenstion + ")");
		}
		return category;
	}
	
	/**
	 * The parameter shadows the static field open, which is why the field is qualified with the
	 * class name.
	 */
	public static TrackItem forOpenClose(boolean open) {
		if (open) {
			return TrackEvents.open;
		} else {
			return TrackEvents.close;
		}
	}
	
	/**
	 * Returns the local path for the song's file path via FileUtility, or "" when the song is
	 * null, its path is null or empty, or the lookup throws.
	 */
	public static String getLocalSongPath(Song song) {
		try {
			if(song != null && !TextUtils.isEmpty(song.getFilePath())){
				return FileUtility.getLocalPath(song.getFilePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Resolves a song's quality to a tracking item: null song gives 192k, a podcast quality gives
	 * the podcast item, 2 gives CD, 1 gives 320k, anything else 192k. Context is only read when
	 * the quality is 99.
	 */
	public static final TrackItem forSongQuality(Context context, Song song) {
		if (song == null) {
			return quality192k;
		}
		
		int songQuality = song.getQuality();
		// The podcast test runs before the 99 lookup, so podcast songs never consult the settings.
		if (Song.isPodcastQuality(songQuality)) {
			return podcastQuality;
		}
		// 99: use the quality chosen in the settings
		if (songQuality == 99) {
			// The stored SETTINGS_QUALITY value replaces 99, with the account pay flag as default
			// when nothing is stored. Example: quality 99, no stored setting, pay flag 1 gives 1
			// and then quality320k.
			songQuality = AccountPrefs.getInstance().getInt(context, "SETTINGS_QUALITY", AccountManager2.getInstance().getPayFlag());
		}

		// A resolved value outside 1 and 2, including 0 or a stored value of 99, ends in the 192k
		// branch.
		if (songQuality == 2) {
			return cdQuality;
		}
		else if (songQuality == 1) {
			return quality320k;
		}
		else {
			return quality192k;
		}
	}

	/**
	 * Only 1 maps to highQuality; 0 and every other value, negative or unknown, give
	 * generalQuality.
	 */
	public static TrackItem forAudioQuality(int quality) {

		if (quality == 0) {
			return generalQuality;
		} else if (quality == 1) {
			return highQuality;
		}
		return generalQuality;
	}

	/**
	 * Podcast songs are tagged with an ItemID item, all others with a 歌曲ID item, both using
	 * song.getId() as the code. The song is dereferenced in either branch.
	 */
	public static TrackItem forSongItem(Song song) {
		if(Song.isPodcast(song)){
			return forItem(song.getId());
		} else {
			return forTrack(song.getId());
		}
	}
	
	/**
	 * Returns null for a null song and for any non-podcast song; only podcast songs get
	 * podcastChannelLabel.
	 */
	public static final TrackItem forPodcastChannel(Song song) {
		if( song == null ) 	return null;
		TrackItem item = null;
		if( Song.isPodcast(song) ){
			item = podcastChannelLabel;
		}
		return item;
	}
	
	/**
	 * Returns null for a null keyword. Each non-null call builds a new item labelled 關鍵字, with the
	 * keyword as code, or the placeholder code 空字串_null when the keyword is "".
	 */
	public static TrackItem forKeyword(String keyword) {
		if (keyword == null) {
			return null;
		}
		// Only the exact empty string triggers the placeholder; a whitespace-only keyword such as
		// " " is kept as its own code.
		return !keyword.equals("") ? create(keyword, "關鍵字") : create("空字串_null", "關鍵字");
	}
	/**
	 * Gives the same results as forKeyword for null, empty and non-empty input.
	 */
	public static TrackItem forKeywordText(String keyword) {
		if (keyword == null) {
			return null;
		}
		return !keyword.equals("") ? create(keyword, "關鍵字") : create("空字串_null", "關鍵字");
	}
	
	/**
	 * Plain factory: a new, unshared item on every call, with no check on either argument.
	 */
	public static TrackItem create(String _code, String _label) {
		return new TrackItem(_code, _label);
	}

	/**
	 * This and the id factories below each allocate a new item with the given id as code and a
	 * fixed label naming the id's kind; a null id is stored unchanged.
	 */
	public static TrackItem forAlbum(String id) {
		return new TrackItem(id, "專輯ID");
	}
	
	public static TrackItem forStation(String id) {
		return new TrackItem(id, "電台ID");
	}
	
	public static TrackItem forPersonal(String id) {
		return new TrackItem(id, "專屬於你ID");
	}
	
	public static TrackItem forVideo(String artistPageId) {
		return new TrackItem(artistPageId, "影片ID");
	}

	public static TrackItem forPlaylist(String id) {
		return new TrackItem(id, "歌單ID");
	}
	
	public static TrackItem forPodcast(String id) {
		return new TrackItem(id, "PodcastID");
	}
	
	public static TrackItem forItem(String id) {
		return new TrackItem(id, "ItemID");
	}

	public static TrackItem forSongwriter(String id) {
		return new TrackItem(id, "歌手ID");
	}

	/**
	 * Used by forSongItem for non-podcast songs.
	 */
	public static TrackItem forTrack(String trackId) {
		return new TrackItem(trackId, "歌曲ID");
	}

	/**
	 * The uid string is stored as the code, labelled UID.
	 */
	public static TrackItem forUser(String uid) {
		return new TrackItem(uid, "UID");
	}
	
}
