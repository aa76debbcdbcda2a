/*
 * Binds launcher items to preview rows. An entry of kind 3 or 5 shows its scaled icon, its label
 * and a delete badge, and every other kind shows only the empty-slot background. As the drag
 * list's DragCallback it refuses to drag an empty slot (kind 0) or drop onto one, and it reorders
 * by removing then reinserting the item. Badge clicks carry the bound item as the view tag and
 * reach the ItemActionListener only when that tag is a ShortcutInfo.
 */
package com.norvevio.quicklauncher.home.actions;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.shortcut.ItemActionListener;
import com.norvevio.quicklauncher.shortcut.LauncherItem;
import com.norvevio.quicklauncher.shortcut.ShortcutInfo;
import com.norvevio.quicklauncher.graphics.ScaledIconDrawable;
import com.norvevio.quicklauncher.home.actions.dragdrop.DragCallback;

import java.util.List;

public class ActionPreviewAdapter extends ArrayAdapter<LauncherItem> implements View.OnClickListener, DragCallback
{
  private Context context = null;
  private ItemActionListener listener = null;
  /**
   * Stays -1 until setSide is called. getView puts the row padding at the end edge for 1 and at
   * the start edge for any other value, and only when it inflates a row, so rows created before
   * setSide keep the old side.
   */
  private int side = -1;

  public ActionPreviewAdapter(Context context, int resource, List<LauncherItem> items, ItemActionListener clickListener)
  {
    super(context, resource, items);
    this.context = context;
    listener = clickListener;
  }

  /**
   * The icon and name become INVISIBLE so the row keeps its size, while the badge becomes GONE.
   * Each view is null-checked, so a layout that lacks one of them still binds.
   */
  private void showEmptySlot(View itemView)
  {
    View emptySlotView = itemView.findViewById(R.id.empty_slot_bg_view);
    ImageView appIconImageView = (ImageView) itemView.findViewById(R.id.app_icon_iv);
    ImageView deleteImageView = (ImageView) itemView.findViewById(R.id.delete_badge_iv);
    TextView appNameTextView = (TextView) itemView.findViewById(R.id.app_name_tv);
    if (emptySlotView != null)
      emptySlotView.setVisibility(View.VISIBLE);
    if (appIconImageView != null)
      appIconImageView.setVisibility(View.INVISIBLE);
    if (deleteImageView != null)
      deleteImageView.setVisibility(View.GONE);
    if (appNameTextView != null)
      appNameTextView.setVisibility(View.INVISIBLE);
  }

  /**
   * Every view is made visible again because a recycled row may last have shown an empty slot. The
   * badge gets this adapter as its click listener and the item as its tag, which is what onClick
   * reads back.
   */
  private void showItem(View itemView, LauncherItem launcherItem)
  {
    View emptySlotView = itemView.findViewById(R.id.empty_slot_bg_view);
    ImageView appIconImageView = (ImageView) itemView.findViewById(R.id.app_icon_iv);
    ImageView deleteImageView = (ImageView) itemView.findViewById(R.id.delete_badge_iv);
    TextView appNameTextView = (TextView) itemView.findViewById(R.id.app_name_tv);
    if (emptySlotView != null)
      emptySlotView.setVisibility(View.VISIBLE);
    if (appIconImageView != null)
    {
      appIconImageView.setVisibility(View.VISIBLE);
      ScaledIconDrawable scaledIconDrawable = new ScaledIconDrawable(launcherItem.icon);
      // The integer resource is a percentage: a value of 80 gives a scale of 0.8f.
      scaledIconDrawable.setScale(context.getResources().getInteger(R.integer.shortcut_icon_scale) / 100.0f);
      appIconImageView.setImageDrawable(scaledIconDrawable);
    }
    if (deleteImageView != null)
    {
      deleteImageView.setVisibility(View.VISIBLE);
      deleteImageView.setOnClickListener(this);
      deleteImageView.setTag(launcherItem);
    }
    if (appNameTextView != null)
    {
      appNameTextView.setVisibility(View.VISIBLE);
      appNameTextView.setText(launcherItem.label);
    }
  }

  public void setSide(int side)
  {
    this.side = side;
  }

  /**
   * Only the destination is checked, so any row may move unless it would land on an empty slot.
   */
  public boolean canMove(int from, int to)
  {
    return getItem(to).itemKind != 0;
  }

  /**
   * Removing first shifts the later indices down. For example, moving from 1 to 3 in [A,B,C,D]
   * gives [A,C,D] after the removal and [A,C,D,B] after the insert.
   */
  public void onMove(int from, int to)
  {
    LauncherItem item = getItem(from);
    remove(item);
    insert(item, to);
  }

  public boolean canDrag(int position)
  {
    return getItem(position).itemKind != 0;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View itemView = convertView;
    if (convertView == null)
    {
      // Rows are inflated without a parent, and the padding side is fixed here from side.
      convertView = LayoutInflater.from(context).inflate(R.layout.settings_preview_list_item, null);
      itemView = convertView;
      int padding = context.getResources().getDimensionPixelSize(R.dimen.settings_preview_list_padding_s);
      if (side == 1)
        ViewCompat.setPaddingRelative(convertView, 0, 0, padding, 0);
      else
        ViewCompat.setPaddingRelative(convertView, padding, 0, 0, 0);
    }
    LauncherItem item = getItem(position);
    int itemType = item.itemKind;
    // Kind 0 and any kind other than 3 or 5 both fall back to the empty-slot look.
    if (itemType == 0)
    {
      showEmptySlot(itemView);
    }
    else if (itemType == 3 || itemType == 5)
    {
      showItem(itemView, item);
    }
    else
    {
      showEmptySlot(itemView);
    }
    return itemView;
  }

  public boolean isEnabled(int position)
  {
    // The count check keeps getItem from being asked for a position past the end. Only kinds 3 and
    // 5 are clickable rows.
    return position < getCount() && (getItem(position).itemKind == 3 || getItem(position).itemKind == 5);
  }

  /**
   * Only a ShortcutInfo tag is forwarded, and the badge view itself is passed along with it.
   */
  public void onClick(View view)
  {
    Object viewTag = view.getTag();
    if (viewTag instanceof ShortcutInfo)
    {
      ShortcutInfo shortcutInfo = (ShortcutInfo) viewTag;
      if (listener != null)
        listener.onItemAction(shortcutInfo, view);
    }
  }
}
