/*
 * Callback receiving an acted-on shortcut and its view.
 */
package com.norvevio.quicklauncher.shortcut;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(ShortcutInfo info, View v);
}
