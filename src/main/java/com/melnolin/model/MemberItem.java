package com.melnolin.model;

/**
 * One member of a group singer: the member's uid and name.
 */
public class MemberItem {
    public String memberUid;
    public String memberName;

    public MemberItem(String memberUid, String memberName) {
        this.memberUid = memberUid;
        this.memberName = memberName;
    }
}
