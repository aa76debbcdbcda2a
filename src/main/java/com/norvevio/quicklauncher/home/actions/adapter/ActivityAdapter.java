package com.norvevio.quicklauncher.home.actions.adapter;

import android.content.Context;

import com.norvevio.quicklauncher.data.ActionConstants;
import com.norvevio.quicklauncher.home.actions.AppInfo;
import com.norvevio.quicklauncher.shortcut.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app grid: like the shortcut grid, but the apps whose serialized key is in the filter are
 * left out, so apps already chosen are not offered again.
 */
public class ActivityAdapter extends ShortcutAdapter {
    private List<AppInfo> allItems;
    private List<String> filter;

    public ActivityAdapter(Context context, List<AppInfo> items, ItemActionListener listener) {
        // The grid shows the given items unfiltered until setItems or setFilter runs.
        super(context, items, listener);
        allItems = items;
        // Starts from the saved actions, so apps chosen before are left out from the first load.
        filter = new ActionConstants(context).loadActions();
    }

    @Override
    public void setItems(List<AppInfo> items) {
        allItems = items;
        super.setItems(filtered());
    }

    /**
     * The list is kept, not copied, so a later setItems filters by the keys it holds then.
     */
    public void setFilter(List<String> keys) {
        filter = keys;
        super.setItems(filtered());
    }

    private List<AppInfo> filtered() {
        // A null filter shows every item; a null list stays null, which shows an empty grid.
        if (allItems == null || filter == null) return allItems;
        List<AppInfo> shown = new ArrayList<>();
        for (AppInfo item : allItems) {
            // Matched by equal serialized strings; each item is looked up in the whole filter
            // list.
            if (!filter.contains(item.serialize())) shown.add(item);
        }
        return shown;
    }
}
