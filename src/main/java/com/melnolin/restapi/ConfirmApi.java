/*
 * Runs the login confirmation call and keeps a process-wide record of when it last parsed a reply,
 * so callers can wait out a short delay before confirming again. buildParams turns a prepared
 * account and the device identity into the post body. parseResponse stamps the current time, then
 * reads ticket, server time, plan, message, social, bonus and profile fields into Result. The
 * timestamp is static, so every instance shares it, and it is updated when parsing starts, not
 * when the request is sent.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.TimeUtils;
import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountType;
import com.melnolin.account.PrepareMelnolinAccount;
import com.melnolin.utility.DeviceUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ConfirmApi extends XmlResultApi<ConfirmApi.Result> {
    private static final String TAG = ConfirmApi.class.getSimpleName();

    private static final String API_TAG = "confirm";
    /**
     * Holds -1 until the first reply is parsed. It is public and static, so any code can read or
     * overwrite it.
     */
    public static long mLastTimeConfirmApi = -1;
    /**
     * Measured in seconds, to match TimeUtils.getNowSeconds.
     */
    public static final int Max_Delay_Time = 5; //5s

    public static long getLastConfirmTime() {
        return mLastTimeConfirmApi;
    }

    public static void setLastConfirmTime(long lastTimeConfirmApi) {
        mLastTimeConfirmApi = lastTimeConfirmApi;
    }

    public static int getRemainingDelay() {
        // Gives the seconds left before a new confirm. For example, a last reply at 100 and a
        // current time of 102 give 5 - 2 = 3. Before any reply, the stored -1 makes the gap large,
        // so the result is clamped to 0.
        int seconds = Max_Delay_Time - (int) (TimeUtils.getNowSeconds() - getLastConfirmTime());
        if (seconds < 0) seconds = 0;
        return seconds;
    }

    public ConfirmApi(Context context) {
        super(context, API_TAG, false);
    }

    @Override
    public ConfirmApi.Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The time is recorded before the body is read, so a reply that later fails to parse still
        // counts toward the delay.
        long lastTimeConfirmApi = TimeUtils.getNowSeconds();
        Log.e(TAG, "lastTimeConfirmApi: " + lastTimeConfirmApi);

        setLastConfirmTime(lastTimeConfirmApi);
        ConfirmApi.Result result = new ConfirmApi.Result();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (name.equals("ticket")) {
                    result.ticket = XmlUtility.readText(parser, "ticket");
                } else if (name.equals("server_time")) {
                    // Both server time values are kept as text. Only server_timestamp is converted
                    // to a number, and only when getServerTimestamp is called.
                    result.serverTime = XmlUtility.readText(parser, "server_time");
                } else if (name.equals("server_timestamp")) {
                    result.serverTimestamp = XmlUtility.readText(parser, "server_timestamp");
                } else if (name.equals("nickname")) {
                    result.nickname = XmlUtility.readText(parser, "nickname");
                } else if (name.equals("nickname1")) {
                    result.nickname1 = XmlUtility.readText(parser, "nickname1");
                } else if (name.equals("pay_type_id")) {
                    result.payTypeId = XmlUtility.readText(parser, "pay_type_id");
                } else if (name.equals("pay_type_name")) {
                    result.payTypeName = XmlUtility.readText(parser, "pay_type_name");
                } else if (name.equals("pay_due")) {
                    result.payDue = XmlUtility.readText(parser, "pay_due");
                } else if (name.equals("msg_display")) {
                    result.msgDisplay = XmlUtility.readText(parser, "msg_display");
                } else if (name.equals("message")) {
                    result.msg = XmlUtility.readText(parser, "message");
                } else if (name.equals("url")) {
                    result.msgUrl = XmlUtility.readText(parser, "url");
                } else if (name.equals("access_token")) {
                    result.facebookAccessToken = XmlUtility.readText(parser, "access_token");
                } else if (name.equals("facebook_user_id")) {
                    result.facebookId = XmlUtility.readText(parser, "facebook_user_id");
                } else if (name.equals("event_id")) {
                    result.event_id = XmlUtility.readText(parser, "event_id");
                } else if (name.equals("not_show_number")) {
                    result.not_show_number = XmlUtility.readText(parser, "not_show_number");
                } else if (name.equals("bonusAddNum")) {
                    result.bonusAddNum = XmlUtility.readText(parser, "bonusAddNum");
                } else if (name.equals("bonusSum")) {
                    result.bonusSum = XmlUtility.readText(parser, "bonusSum");
                } else if (name.equals("user_pic_url")) {
                    result.userPicUrl = XmlUtility.readText(parser, "user_pic_url");
                } else if (name.equals("open_album")) {
                    result.openAlbum = XmlUtility.readText(parser, "open_album");
                    Log.e(TAG, "result.openAlbum: " + result.openAlbum);
                } else if (name.equals("myplaylist_menu")) {
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text,
                    // which ends the parse. Without this tag the field stays -1.
                    result.myPlaylistMenu = Integer.valueOf(XmlUtility.readText(parser, "myplaylist_menu"));
                    Log.e(TAG, "result.myPlaylistMenu: " + result.myPlaylistMenu);
                } else if (name.equals("member_id")) {
                    result.memberId = XmlUtility.readText(parser, "member_id");
                    Log.e(TAG, "result.memberId: " + result.memberId);
                }
            }

            eventType = parser.next();
        }

        return result;
    }

    /**
     * Builds the post body, with values appended as given. For example, user id u1 with no display
     * name or avatar on a FREE account gives from=android&userid=u1&hwid=<device
     * id>&hwname=<model>&login_type=<ordinal>&freeuser=1&.
     */
    public static String buildParams(Context context, PrepareMelnolinAccount account) {
        StringBuilder sb = new StringBuilder();
        sb.append("from=android&userid=" + account.userId);
        // The display name is sent as paidtype and the avatar URL as subtype. Each pair is left
        // out entirely when its value is null or empty.
        if (!TextUtils.isEmpty(account.displayName)) {
            sb.append("&paidtype=" + account.displayName);
        }
        if (!TextUtils.isEmpty(account.avatarUrl)) {
            sb.append("&subtype=" + account.avatarUrl);
        }
        sb.append("&hwid=" + DeviceUtility.getDeviceId(context));
        sb.append("&hwname=" + Build.MODEL);
        // login_type is the enum's ordinal, so reordering the AccountType constants changes the
        // number sent.
        sb.append("&login_type=" + account.accountType.ordinal());
        if (account.accountType == AccountType.FREE) {
            sb.append("&freeuser=1");
        }

        // The trailing ampersand is added after every pair, including when freeuser is absent.
        final String postData = sb.toString() + "&";
        return postData;
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public class Result {
        public String status;
        public String ticket;
        public String serverTime;
        /**
         * This field is private but is still set by parseResponse through outer-class access. It
         * is exposed only as a number through getServerTimestamp.
         */
        private String serverTimestamp;
        public String nickname;
        public String nickname1;
        public String payTypeId;
        public String payTypeName;
        public String payDue;
        public String msgDisplay;
        public String msg;
        public String msgUrl;
        public String facebookAccessToken;
        public String facebookId;
        public String event_id;
        private String not_show_number;
        // Bonus
        public String bonusSum;
        /* parms bonus added */
        private String bonusAddNum;
        // end Bonus
        public String userPicUrl;
        public String openAlbum;
        public String memberId;
        public int myPlaylistMenu = -1; // -1 until loaded

        /**
         * Empty or missing text yields 0, and text such as "15" yields 15. Non-numeric text throws
         * NumberFormatException to the caller.
         */
        public int getBonusAddNum() {
            if (TextUtils.isEmpty(bonusAddNum)) {
                return 0;
            } else {
                int ret = Integer.parseInt(bonusAddNum);
                return ret;
            }
        }

        /**
         * Follows the same conversion as getBonusAddNum: 0 when the value is absent, otherwise
         * parsed as an int.
         */
        public int getNotShowNumber() {
            if (TextUtils.isEmpty(not_show_number)) {
                return 0;
            } else {
                int ret = Integer.parseInt(not_show_number);
                return ret;
            }
        }

        /**
         * Returns 0 when the value is absent. Otherwise the text is parsed as a long, so values
         * beyond the int range are kept.
         */
        public long getServerTimestamp() {
            if (TextUtils.isEmpty(serverTimestamp)) {
                return 0L;
            } else {
                long ret = Long.parseLong(serverTimestamp);
                return ret;
            }
        }
    }

}
