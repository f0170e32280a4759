package com.melnolin.account;

/**
 * How the user signed in. The ordinal is stored in the account preferences, passed between the
 * login screens and sent to the server as login_type, so the order stays.
 */
public enum AccountType {
    FREE,
    FET,
    FACEBOOK,
    EMAIL;

    /**
     * The type stored as this ordinal; FREE for a value that names none.
     */
    public static AccountType fromOrdinal(int ordinal) {
        AccountType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : FREE;
    }
}
