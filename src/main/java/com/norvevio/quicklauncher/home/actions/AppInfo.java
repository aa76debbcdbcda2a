/*
 * An application entry, built as a ShortcutInfo with its label and icon set at construction, plus
 * a comparator that orders entries by label using a Collator for the default locale.
 */
package com.norvevio.quicklauncher.home.actions;

import android.graphics.drawable.Drawable;

import com.norvevio.quicklauncher.shortcut.ShortcutInfo;

import java.text.Collator;
import java.util.Comparator;

public class AppInfo extends ShortcutInfo
{
  public static final Comparator<AppInfo> NAME_COMPARATOR = new Comparator<AppInfo>()
  {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(AppInfo first, AppInfo second)
    {
      return collator.compare(first.label, second.label);
    }
  };

  public AppInfo(int type, String packageName, String className, String componentType, String encodedExtras, String label, Drawable icon)
  {
    super(type, packageName, className, componentType, encodedExtras);
    this.label = label;
    this.icon = icon;
  }
}
