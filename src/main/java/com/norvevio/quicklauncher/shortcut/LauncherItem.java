package com.norvevio.quicklauncher.shortcut;

/**
 * ShortcutInfo with a display kind and a visibility flag.
 */
public class LauncherItem extends ShortcutInfo {
    public int itemKind = 0;
    public boolean visible = true;

    public LauncherItem(String data, int type, boolean vis) {
        super(data);
        itemKind = type;
        visible = vis;
    }

    // derive the item kind from the parsed shortcut type
    public LauncherItem(String data, boolean vis) {
        super(data);
        // Maps type 1 to kind 4, 0 to 3 and 2 to 5; any other type keeps kind 0.
        if (this.type == 1) {
            this.itemKind = 4;
        } else if (this.type == 0) {
            this.itemKind = 3;
        } else if (this.type == 2) {
            this.itemKind = 5;
        }
        visible = vis;
    }

    public static LauncherItem createComponentItem() {
        // Empty data leaves all ShortcutInfo fields unset; only the kind is given.
        return new LauncherItem("", 0, false);
    }

    public static LauncherItem createShortcutItem() {
        return new LauncherItem("", 2, false);
    }

    public static LauncherItem createLauncherItem() {
        return new LauncherItem("", 1, false);
    }

    public boolean isComponentItem() {
        return itemKind == 0;
    }
}
