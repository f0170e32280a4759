package com.melnolin.account;

/**
 * The state of the sign-in. The ordinal is stored in the account preferences, so the order
 * stays.
 */
public enum LoginState {
    OPENED,
    OPENING,
    CLOSED,
    OFFLINE;

    /**
     * The state stored as this ordinal; CLOSED for a value that names none.
     */
    public static LoginState fromOrdinal(int ordinal) {
        LoginState[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CLOSED;
    }
}
