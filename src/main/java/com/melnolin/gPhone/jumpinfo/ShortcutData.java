/*
 * Plain holder for the values one launcher shortcut is built from: its id, short and long labels,
 * icon, and the intent action it fires. All fields are public and can be changed after
 * construction.
 */
package com.melnolin.gPhone.jumpinfo;

import android.graphics.drawable.Icon;

public class ShortcutData {
    public String shortcutId;
    public String shortLabel;
    public String longLabel;
    public Icon icon;
    public String action;

    public ShortcutData(String shortcutId,
                        String shortLabel,
                        String longLabel,
                        Icon icon,
                        String action) {
        this.shortcutId = shortcutId;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.icon = icon;
        this.action = action;
    }
}
