/*
 * Four playlist scope values: MY_EDIT, MY_RECENTLY, OTHER_USER and NO.
 */
package com.melnolin.gPhone.fragment;

public enum PlaylistScope {
    MY_EDIT,
    MY_RECENTLY,
    OTHER_USER,
    NO
}
