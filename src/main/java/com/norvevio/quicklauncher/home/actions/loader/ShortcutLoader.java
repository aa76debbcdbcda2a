/*
 * Loads, on a background thread, the activities that handle ACTION_CREATE_SHORTCUT as AppInfo
 * items sorted by AppInfo.NAME_COMPARATOR. Only activity entries that have both an icon and a
 * label are kept. Each start forces a fresh load and each stop cancels it, and a cancelled load
 * yields null.
 */
package com.norvevio.quicklauncher.home.actions.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskLoader;
import android.util.DisplayMetrics;

import com.norvevio.quicklauncher.home.actions.AppInfo;
import com.norvevio.quicklauncher.log.Logger;
import com.norvevio.quicklauncher.data.ActionConstants;
import com.norvevio.quicklauncher.util.DensityUtils;
import com.norvevio.quicklauncher.util.ShortcutUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutLoader extends AsyncTaskLoader<List<AppInfo>> {

    private Context context;
    /**
     * Set from DensityUtils only at or below DENSITY_HIGH, otherwise left at -1 and passed
     * unchanged to ShortcutUtils.getAppIcon.
     */
    private int iconSize = -1;

    public ShortcutLoader(Context context) {
        super(context);
        this.context = context;
        // up to hdpi, request an explicit icon size
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density <= DisplayMetrics.DENSITY_HIGH) {
            iconSize = DensityUtils.getIconSize(density);
        }
    }

    private List<AppInfo> queryShortcuts() {
        final ArrayList<AppInfo> shortcuts = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
        final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);

        final int length = infos.size();
        for (int i = 0; i < length; i = i + 1) {
            // Checks for cancellation at indices 0, 5, 10 and so on, and returns null instead of a
            // partial list.
            if (i % 5 == 0 && isLoadInBackgroundCanceled()) {
                Logger.debug("Load in background is Canceled");
                return null;
            }
            ResolveInfo resolveInfo = infos.get(i);

            // Only activity entries are kept; a ResolveInfo without activityInfo is skipped.
            if (resolveInfo.activityInfo != null) {
                final ComponentInfo info = resolveInfo.activityInfo;

                final String componentType = ActionConstants.TYPE_ACTIVITY;
                // The class name is stored so ShortcutFragment.onItemAction can launch this exact
                // activity through setClassName.
                final String className = info.name;

                final Drawable icon = ShortcutUtils.getAppIcon(packageManager, info, iconSize);

                final CharSequence cs = info.loadLabel(packageManager);
                final String label = (cs != null) ? cs.toString() : null;

                // Entries without an icon or a label are dropped.
                if (icon == null || label == null) continue;
                shortcuts.add(new AppInfo(2, info.packageName, className, componentType, null, label, icon));
            }

        }
        return shortcuts;
    }

    /**
     * Sort the shortcuts by name.
     */
    public List<AppInfo> sortedShortcuts() {
        // The sort is in place; a null from a cancelled query is passed through unsorted.
        List<AppInfo> shortcuts = queryShortcuts();
        if (shortcuts != null) {
            Collections.sort(shortcuts, AppInfo.NAME_COMPARATOR);
        }
        return shortcuts;
    }


    @Override
    protected void onStopLoading() {
        // A query already running sees isLoadInBackgroundCanceled and stops at its next five-entry
        // check.
        cancelLoad();
    }

    @Override
    protected void onStartLoading() {
        // Every start reloads from the PackageManager instead of delivering an earlier result.
        forceLoad();
    }


    @Override
    public List<AppInfo> loadInBackground() {
        return sortedShortcuts();
    }
}
