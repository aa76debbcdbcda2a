/*
 * Holds one launchable entry as five fields joined by ActionConstants.SEPARATOR: an app component
 * for type 0, or for type 2 a shortcut whose extras are a Base64-encoded Parcel. The constructors
 * fill the fields and normally the cached string that serialize() returns. loadDetails() then
 * resolves the label and icon through PackageManager or the decoded extras with ShortcutUtils, and
 * equals() matches entries by serialized text or by the fields that identify their type.
 */
package com.norvevio.quicklauncher.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.norvevio.quicklauncher.data.ActionConstants;
import com.norvevio.quicklauncher.util.DensityUtils;
import com.norvevio.quicklauncher.util.ShortcutUtils;

public class ShortcutInfo {
    public int type;
    public String packageName = null;
    public String className = null;
    public String componentType = null;
    public String encodedExtras = null;
    /**
     * Serialized form; once set, serialize() keeps returning it even if the public fields change
     * later.
     */
    private String cachedString = null;

    public String label = null;
    public Drawable icon = null;

    public ShortcutInfo(int type, String packageName, String className, String componentType, String encodedExtras) {
        this.type = type;
        this.packageName = packageName;
        this.className = className;
        this.componentType = componentType;
        this.encodedExtras = encodedExtras;
        // Building now pins the string, so null fields appear in it as the text "null".
        cachedString = serialize();
    }

    //parse a configuration string
    public ShortcutInfo(String str) {
        // Empty input leaves type 0 and every string field null.
        if (TextUtils.isEmpty(str)) return;

        // split() takes a regex and drops trailing empty parts, so a record whose last field is
        // empty yields four parts and is ignored.
        String[] arr = str.split(ActionConstants.SEPARATOR);
        if (arr != null && arr.length == 5) {
            try {
                type = Integer.parseInt(arr[0]);
            } catch (NumberFormatException ex) {
                // A non-numeric type stops parsing with all string fields still null and nothing
                // cached.
                return;
            }
            packageName = arr[1];
            className = arr[2];
            componentType = arr[3];
            encodedExtras = arr[4];

            cachedString = str;
        }
    }

    public String serialize() {
        if (TextUtils.isEmpty(cachedString)) {
            cachedString = type + ActionConstants.SEPARATOR + packageName + ActionConstants.SEPARATOR
                    + className + ActionConstants.SEPARATOR + componentType + ActionConstants.SEPARATOR
                    + encodedExtras;
        }
        return cachedString;
    }

    // load details info (icon, label)
    public boolean loadDetails(Context context) throws PackageManager.NameNotFoundException {
        String label = null;
        Drawable drawable = null;

        if (type == 0) {
            //resolve component details
            PackageManager pm = context.getPackageManager();
            // -1 lets ShortcutUtils.getAppIcon choose the icon itself; only screens at or below
            // 240 dpi request a size.
            int iconSize = -1;
            int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
            if (screenDensity <= 240) {
                iconSize = DensityUtils.getIconSize(screenDensity);
            }
            if (TextUtils.isEmpty(packageName)) return false;
            if (TextUtils.isEmpty(className)) return false;
            ComponentName compname = new ComponentName(packageName, className);

            ComponentInfo compInfo;
            if (ActionConstants.TYPE_ACTIVITY.equals(componentType)) {
                // These lookups throw NameNotFoundException to the caller when the component is
                // gone.
                compInfo = pm.getActivityInfo(compname, 0);
            } else if (ActionConstants.TYPE_SERVICE.equals(componentType)) {
                compInfo = pm.getServiceInfo(compname, 0);
            } else if (ActionConstants.TYPE_PROVIDER.equals(componentType)) {
                compInfo = pm.getProviderInfo(compname, 0);
            } else {
                return false; //Unsupported type
            }
            CharSequence charSeq = compInfo.loadLabel(pm);
            label = charSeq == null ? null : charSeq.toString();
            drawable = ShortcutUtils.getAppIcon(pm, compInfo, iconSize);
        } else if (type == 2) {
            //resolve shortcut details
            byte[] arguments = Base64.decode(encodedExtras, Base64.DEFAULT);
            Bundle extras = new Bundle();
            Parcel p = Parcel.obtain();
            // Rebuilds the Bundle from the raw Parcel bytes; the position must go back to 0 after
            // unmarshall() so readFromParcel() reads from the start.
            p.unmarshall(arguments, 0, arguments.length);
            p.setDataPosition(0);
            extras.readFromParcel(p);
            p.recycle();
            Intent data = new Intent();
            data.putExtras(extras);
            // The label is the EXTRA_SHORTCUT_NAME extra; the icon comes from the icon extras.
            CharSequence charSeq = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            label = charSeq == null ? null : charSeq.toString();
            drawable = ShortcutUtils.getShortcutIcon(context, data);

        }
        // Any other type, such as 1, reaches here with label and icon null and still returns true.
        this.label = label;
        this.icon = drawable;
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ShortcutInfo) {
            ShortcutInfo obj = (ShortcutInfo) object;
            if (!TextUtils.isEmpty(cachedString) && cachedString.equals(obj.cachedString)) return true;
            if (type == obj.type) {

                // Types 0 and 1 match on non-empty package and class; type 2 matches on identical
                // non-empty extras.
                if (!TextUtils.isEmpty(packageName) && packageName.equals(obj.packageName) && !TextUtils.isEmpty(className) && className.equals(obj.className) &&
                        (type == 0 || type == 1)) {
                    return true;
                }

                if (type == 2 && !TextUtils.isEmpty(encodedExtras) && encodedExtras.equals(obj.encodedExtras)) {
                    return true;
                }
            }
        }
        // Otherwise falls back to identity comparison.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Combines the hashes as package * 31 + class, counting a null name as 0.
        return (packageName != null ? packageName.hashCode() : 0) * 31 + ((className != null ? className.hashCode() : 0));
    }
}
