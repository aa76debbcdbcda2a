/*
 * Helpers that turn stored shortcut data into icons and launches. getAppIcon() and
 * getResourceIcon() load a component's icon from its app, getShortcutIcon() reads the icon extras
 * of an install-shortcut Intent, and both pass adaptive icons through getValidAdaptiveIcon().
 * launchShortcut() starts a ShortcutInfo by type, rebuilding type-2 intents from Base64 Parcel
 * extras, while openSettings() and openMainActivity() start this app's own screens as new tasks.
 */
package com.norvevio.quicklauncher.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Base64;
import android.widget.Toast;

import com.norvevio.quicklauncher.shortcut.ShortcutInfo;
import com.norvevio.quicklauncher.home.MainActivity;
import com.norvevio.quicklauncher.home.actions.ActionSettingsActivity;
import com.norvevio.quicklauncher.log.Logger;

public class ShortcutUtils {

    /**
     * Tries the bitmap extra, then the named drawable resource from its package, then that
     * package's app icon; returns null when the fallback package cannot be found.
     */
    public static Drawable getShortcutIcon(Context context, Intent intent) {
        Intent.ShortcutIconResource icRes = null;
        Drawable drawable = null;
        Bitmap bitmap = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

        if (bitmap == null) {
            icRes = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

            if (icRes != null) {
                try {
                    Resources resources = context.getPackageManager().getResourcesForApplication(icRes.packageName);
                    // The id is resolved and loaded in the other app's Resources.
                    int id = resources.getIdentifier(icRes.resourceName, "drawable", icRes.packageName);
                    // An unknown name gives id 0, which makes the load throw
                    // Resources.NotFoundException; that is caught below and leaves drawable null.
                    drawable = ResourcesCompat.getDrawable(resources, id, null);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        if (drawable == null) {
            icRes = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // Without an icon resource, the package comes from the string extra
            // "EXTRA_PACKAGE_NAME".
            String packageName = icRes == null ? intent.getStringExtra("EXTRA_PACKAGE_NAME") : icRes.packageName;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                drawable = appInfo.loadIcon(pm);
                // Adaptive icons missing a layer become null here, so the method can still return
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable != null) {
                    if (drawable instanceof AdaptiveIconDrawable) {
                        drawable = getValidAdaptiveIcon((AdaptiveIconDrawable) drawable);
                    }
                }
                return drawable;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
            return drawable;
        }
    }

    /**
     * Three sources in order: a density-specific resource when iconSize is set, the component's
     * own icon when its resource id differs from the app's, otherwise the app icon.
     */
    public static Drawable getAppIcon(PackageManager packageManager, ComponentInfo compInfo, int iconSize) {
        Drawable icon = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(compInfo.packageName, 0);
            if (appInfo != null) {
                if (iconSize != -1) {
                    icon = getResourceIcon(packageManager, compInfo, iconSize);
                } else if (compInfo.getIconResource() != appInfo.icon) {
                    icon = compInfo.loadIcon(packageManager);
                } else {
                    icon = packageManager.getApplicationIcon(appInfo);
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(ex.toString());
        } catch (OutOfMemoryError e) {
            Logger.error(e.toString());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon != null) {
            if (icon instanceof AdaptiveIconDrawable) {
                icon = getValidAdaptiveIcon((AdaptiveIconDrawable) icon);
            }
        }
        return icon;
    }

    /**
     * Returns the drawable unchanged only when both background and foreground layers exist,
     * otherwise null.
     */
    public static Drawable getValidAdaptiveIcon(AdaptiveIconDrawable drawable) {
        Drawable validIcon = null;
        try {
            Drawable drawableBg = drawable.getBackground();
            Drawable drawableFg = drawable.getForeground();

            if (drawableBg != null && drawableFg != null) {
                validIcon = drawable;
            }
        } catch (NullPointerException e) {
            Logger.error("getAppIconDrawableO can't get resources" + e.getMessage());
        }
        return validIcon;
    }

    public static void openSettings(Context context) {
        Intent settings = new Intent(context, ActionSettingsActivity.class);
        settings.putExtra("from", "start_from_cmd");
        // Needed because the context may not be an Activity, and starting from a non-Activity
        // context requires a new task.
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settings);
    }

    public static boolean launchShortcut(Context context, ShortcutInfo info) {
        Intent intent = null;
        String packageName = info.packageName;
        String className = info.className;

        // Type 0 opens the component as a launcher entry; a start failure shows a toast and ends
        // with false.
        if (info.type == 0) {
            //launch app
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName comp = new ComponentName(packageName, className);
            intent.setComponent(comp);
            // The explicit component alone picks the target.
            intent.setPackage(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Resets the app's existing task when it is brought forward, as a home screen launch
            // does.
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (SecurityException ex) {
                Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (info.type == 2) {
            // Decodes the stored extras the same way as ShortcutInfo.loadDetails and takes the
            // wrapped EXTRA_SHORTCUT_INTENT.
            byte[] arguments = Base64.decode(info.encodedExtras, Base64.DEFAULT);
            Bundle extras = new Bundle();
            Parcel p = Parcel.obtain();
            p.unmarshall(arguments, 0, arguments.length);
            p.setDataPosition(0);
            extras.readFromParcel(p);
            p.recycle();
            intent = (Intent) extras.get(Intent.EXTRA_SHORTCUT_INTENT);
            // An intent whose URI text contains the call action is switched to ACTION_VIEW, so it
            // is viewed rather than placing the call.
            if (intent.toUri(0).contains(Intent.ACTION_CALL)) {
                intent.setAction(Intent.ACTION_VIEW);
            }
            // setFlags replaces every flag carried by the stored intent with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (SecurityException ex) {
                Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Loads the component's icon resource from its app's Resources at the iconSize density; lookup
     * failures are logged and give null.
     */
    private static Drawable getResourceIcon(PackageManager packageManager, ComponentInfo compInfo, int iconSize) {
        if (compInfo == null) return null;
        try {
            Resources res = packageManager.getResourcesForApplication(compInfo.packageName);
            int id = compInfo.getIconResource();
            return ResourcesCompat.getDrawableForDensity(res, id, iconSize, null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("NameNotFoundException can't get resources : " + compInfo.packageName);
            e.printStackTrace();
            return null;
        } catch (Resources.NotFoundException e) {
            Logger.error("Resources.NotFoundException can't get resources : " + compInfo.packageName);
            e.printStackTrace();
            return null;
        }
	}

    /**
     * Brings up this app's main screen from any context as a new task.
     */
    public static void openMainActivity(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
