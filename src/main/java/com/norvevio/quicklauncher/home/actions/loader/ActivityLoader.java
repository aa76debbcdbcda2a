/*
 * Loads, on a background thread, the device's launcher entry points as AppInfo items sorted by
 * AppInfo.NAME_COMPARATOR. Each start forces a fresh load and each stop cancels it.
 * loadInBackground queries the PackageManager for ACTION_MAIN with CATEGORY_LAUNCHER and keeps
 * entries that have both an icon and a label. A cancelled load yields null instead of a partial
 * list.
 */
package com.norvevio.quicklauncher.home.actions.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

public class ActivityLoader extends AsyncTaskLoader<List<AppInfo>> {

    private Context context;
    /**
     * Stays -1 unless the screen density is at most DENSITY_HIGH; for example 160 dpi gets a size
     * from DensityUtils, while 320 dpi keeps -1, and either value is passed on to
     * ShortcutUtils.getAppIcon.
     */
    private int iconSize = -1;

    public ActivityLoader(Context context) {
        super(context);
        this.context = context;
        // up to hdpi, request an explicit icon size
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density <= DisplayMetrics.DENSITY_HIGH) {
            iconSize = DensityUtils.getIconSize(density);
        }
    }


    @Override
    protected void onStartLoading() {
        // No stored result is delivered; every start, including a restartLoader from the fragment,
        // runs the query again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // cancelLoad makes isLoadInBackgroundCanceled true for a query already running, which then
        // stops at its next check.
        cancelLoad();
    }

    private List<AppInfo> queryActivities() {
        final ArrayList<AppInfo> apps = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> allApps = packageManager.queryIntentActivities(intent, 0);

        int appCount = allApps.size();
        for (int index = 0; index < appCount; index = index + 1) {
            // check for cancellation every five entries
            if (index % 5 == 0 && isLoadInBackgroundCanceled()) {
                Logger.debug("Load in background is Canceled");
                // Returns null rather than the partial list; the fragments skip null data apart
                // from hiding the overlay.
                return null;
            }
            ResolveInfo resolveInfo = allApps.get(index);
            Drawable icon;
            ComponentInfo info;
            String type;
            // Uses the first non-null of activity, service or provider info; providerInfo is read
            // only on KitKat or later, and entries with none of these are skipped.
            if (resolveInfo.activityInfo != null) {
                info = resolveInfo.activityInfo;
                type = ActionConstants.TYPE_ACTIVITY;
            } else if (resolveInfo.serviceInfo != null) {
                info = resolveInfo.serviceInfo;
                type = ActionConstants.TYPE_SERVICE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && resolveInfo.providerInfo != null) {
                info = resolveInfo.providerInfo;
                type = ActionConstants.TYPE_PROVIDER;
            } else {
                continue;
            }

            icon = ShortcutUtils.getAppIcon(packageManager, info, iconSize);

            final CharSequence cs = info.loadLabel(packageManager);
            final String label = (cs != null) ? cs.toString() : null;

            // Entries without an icon or a label are dropped.
            if (icon == null || label == null) continue;
            AppInfo appInfo = new AppInfo(0, info.packageName, info.name, type, null, label, icon);
            apps.add(appInfo);
        }
        return apps;
    }

    /**
     * Runs the query on the calling thread and sorts the list in place; a null from a cancelled
     * query is returned as is.
     */
    public List<AppInfo> sortedActivities() {
        List<AppInfo> activities = queryActivities();
        if (activities != null) {
            Collections.sort(activities, AppInfo.NAME_COMPARATOR);
        }
        return activities;
    }

    @Override
    public List<AppInfo> loadInBackground() {
        return sortedActivities();
    }
}
