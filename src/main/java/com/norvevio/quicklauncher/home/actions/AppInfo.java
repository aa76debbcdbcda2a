package com.norvevio.quicklauncher.home.actions;

import android.graphics.drawable.Drawable;

import com.norvevio.quicklauncher.shortcut.ShortcutInfo;

import java.text.Collator;
import java.util.Comparator;

public class AppInfo extends ShortcutInfo
{
  /**
   * Orders apps by label with the default locale's Collator, so the order follows the language
   * rather than raw char codes.
   */
  public static final Comparator<AppInfo> NAME_COMPARATOR = new Comparator()
  {
    private final Collator collator = Collator.getInstance();

    public int compareNames(AppInfo paramAppInfo1, AppInfo paramAppInfo2)
    {
      return collator.compare(paramAppInfo1.label, paramAppInfo2.label);
    }

    @Override
    public int compare(Object paramObject1, Object paramObject2)
    {
      return compareNames((AppInfo) paramObject1, (AppInfo) paramObject2);
    }
  };

  /**
   * The last string is used as the label; the first four strings and type go to ShortcutInfo.
   */
  public AppInfo(int type, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, Drawable paramDrawable)
  {
    super(type, paramString1, paramString2, paramString3, paramString4);
    label = paramString5;
    icon = paramDrawable;
  }
}
