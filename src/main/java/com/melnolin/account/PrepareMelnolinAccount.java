/*
 * Carries a snapshot of account state (type, login state, user id, token, display name and avatar
 * url) that can be passed in a Parcel. It is filled either from explicit values or from
 * AccountManager2. It is written and read as the two enum names followed by the four strings.
 */
package com.melnolin.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PrepareMelnolinAccount implements Parcelable {
    /**
     * These defaults are overwritten, since both public constructors and the parcel reader set
     * every field.
     */
    public LoginState loginState = LoginState.CLOSED;
    public AccountType accountType = AccountType.FREE;

    public boolean hasToken() {
        // True only for a non-null, non-empty token.
        return !TextUtils.isEmpty(token);
    }

    public String userId = "";
    public String token = "";
    public String displayName = "";
    public String avatarUrl = "";

    public static final Creator<PrepareMelnolinAccount> CREATOR = new Creator<PrepareMelnolinAccount>() {
        @Override
        public PrepareMelnolinAccount createFromParcel(Parcel in) {
            return new PrepareMelnolinAccount(in);
        }

        @Override
        public PrepareMelnolinAccount[] newArray(int size) {
            return new PrepareMelnolinAccount[size];
        }
    };

    public PrepareMelnolinAccount(AccountType accountType, LoginState loginState, String userId, String token, String displayName, String avatarUrl) {
        this.accountType = accountType;
        this.loginState = loginState;
        this.userId = userId;
        this.token = token;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Copies from the manager: token comes from getAicUid, displayName from getFetPaidType and
     * avatarUrl from getFetSubType.
     */
    public PrepareMelnolinAccount(AccountManager2 am) {
        this.accountType = am.getLoginType();
        this.loginState = am.getLoginState();
        this.userId = am.getUid();
        this.token = am.getAicUid();
        this.displayName = am.getFetPaidType();
        this.avatarUrl = am.getFetSubType();
    }

    private PrepareMelnolinAccount(Parcel in) {
        // Reads in the same order writeToParcel writes. valueOf throws if a name is missing or
        // unknown, so the reader and writer must change together.
        accountType = AccountType.valueOf(in.readString());
        loginState = LoginState.valueOf(in.readString());
        userId = in.readString();
        token = in.readString();
        displayName = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as their names, so accountType and loginState must not be null here.
        dest.writeString(accountType.name());
        dest.writeString(loginState.name());
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(displayName);
        dest.writeString(avatarUrl);
    }
}
