/*
 * Wraps a parsed ShortcutInfo with an itemKind code and a visibility flag; kind 0 means an empty
 * slot.
 */
package com.norvevio.quicklauncher.shortcut;

public class LauncherItem extends ShortcutInfo {
    public int itemKind = 0;
    public boolean visible = true;

    public LauncherItem(String data, int type, boolean visible) {
        super(data);
        itemKind = type;
        this.visible = visible;
    }

    // derive the item kind from the parsed shortcut type
    public LauncherItem(String data, boolean visible) {
        super(data);
        // Types 1, 0 and 2 become kinds 4, 3 and 5; any other type leaves kind 0, which
        // isEmptySlot() reports as empty.
        if (this.type == 1) {
            this.itemKind = 4;
        } else if (this.type == 0) {
            this.itemKind = 3;
        } else if (this.type == 2) {
            this.itemKind = 5;
        }
        this.visible = visible;
    }

    public static LauncherItem createEmptySlot() {
        // Empty data skips parsing, so only the kind and visibility are set.
        return new LauncherItem("", 0, false);
    }

    public static LauncherItem createShortcutItem() {
        return new LauncherItem("", 2, false);
    }

    public static LauncherItem createLauncherItem() {
        return new LauncherItem("", 1, false);
    }

    public boolean isEmptySlot() {
        return itemKind == 0;
    }
}
