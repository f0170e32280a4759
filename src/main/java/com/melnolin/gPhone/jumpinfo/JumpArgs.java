package com.melnolin.gPhone.jumpinfo;

import android.os.Bundle;

/**
 * 負責產生 Fragment 的 arguments
 */
public class JumpArgs {
    /**
     * argument key -> 要讓下一个 Fragment 知道，現在的 Fragment id
     */
    public static final String FROM_FRAGMENT_ID = "FROM_FRAGMENT_ID";

    /**
     * argument key -> 要讓下一个 Fragment 知道，'下一个' Fragment id
     */
    public static final String TO_FRAGMENT_ID = "TO_FRAGMENT_ID";

    /**
     * 在一个 Fragment 要跳轉出去時，產生 argument
     * @param fromFragmentId 我是誰，例如 <i>触發跳轉的那个 Fragment ，自己本身的 fragmentId</i>
     * @param toFragmentId 接下來要會到那个 Fragment，例如 <i>接下來要跳去找那个 Fragment ，那个目標 Fragment 的 fragmentId</i>
     * @return 跳出 這个動作，需要用到的 argument
     */
    public static Bundle buildArgs(int fromFragmentId, int toFragmentId) {
        // Both ids go in as ints under the two keys above, so the receiver must read them with
        // getInt and these keys; an absent key reads back as 0.
        Bundle args = new Bundle();

        args.putInt(FROM_FRAGMENT_ID, fromFragmentId);
        args.putInt(TO_FRAGMENT_ID, toFragmentId);

        return args;
    }
}
