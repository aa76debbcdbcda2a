/*
 * Lets the user pick launcher actions. A tabbed picker of applications and shortcuts reports taps
 * through onItemAction, which toggles the item's serialized key in selectedKeys (at most 15) and
 * inserts or removes the matching preview entry. previewItems is the adapter's backing list and
 * mirrors the selection, normally capped at 15 entries with a trailing empty slot while there is
 * room. All inserts and removals go through DndController, whose callback edits previewItems and
 * refreshes the adapter. Drag events over the preview list are turned into a target position by
 * the drop-target finders, with dragPosition recording the hovered slot until a drop, enter or
 * exit resets it. Each change ends by updating the title and saving selectedKeys through
 * actionStore, and when the window regains focus the preview is reloaded if the stored keys
 * differ.
 */
package com.norvevio.quicklauncher.home.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.data.ActionConstants;
import com.norvevio.quicklauncher.settings.LauncherSettings;
import com.norvevio.quicklauncher.shortcut.ItemActionListener;
import com.norvevio.quicklauncher.shortcut.LauncherItem;
import com.norvevio.quicklauncher.shortcut.ShortcutInfo;
import com.norvevio.quicklauncher.home.actions.controller.DndController;
import com.norvevio.quicklauncher.home.actions.dragdrop.DndListView;
import com.norvevio.quicklauncher.home.actions.fragment.ActivityFragment;
import com.norvevio.quicklauncher.home.actions.fragment.ShortcutFragment;
import com.norvevio.quicklauncher.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActionSettingsActivity extends AppCompatActivity implements ItemActionListener
{
  private Context context;
  /**
   * After each toggle in onItemAction it is filtered with the new selectedKeys and its adapter is
   * refreshed.
   */
  ActivityFragment appListFragment;

  //picker section
  public class TabPagerAdapter extends FragmentPagerAdapter
  {
    List<Fragment> fragments;
    List<String> titles;

    public TabPagerAdapter(FragmentManager fm)
    {
      super(fm);
      fragments = new ArrayList<Fragment>();
      titles = new ArrayList<String>();
    }

    @Override public Fragment getItem(int position)
    {
      return fragments.get(position);
    }

    public void addTab(String title, Fragment fragment)
    {
      titles.add(title);
      fragments.add(fragment);
    }

    @Override public int getCount()
    {
      return fragments.size();
    }

    @Override public CharSequence getPageTitle(int position)
    {
      return titles.get(position);
    }
  }
  //end picker section

  private DndController.DndCallback dndCallback;
  private DndListView.DndListener dndListener;
  private Toast toast;
  Toolbar toolbar;
  private DndListView previewList;
  private LinearLayout settingsListContainer;
  private ViewGroup previewListContainer;

  private int itemWidth, itemHeight;
  private ActionPreviewAdapter previewAdapter;
  /**
   * Holds the serialized keys in their saved order. onCreate replaces this list with the one from
   * loadActions.
   */
  private ArrayList<String> selectedKeys = new ArrayList<String>();
  /**
   * The same list is handed to ActionPreviewAdapter, so edits here appear in the list once
   * notifyDataSetChanged runs.
   */
  private ArrayList<LauncherItem> previewItems = new ArrayList<LauncherItem>();
  private ArrayList<AppInfo> appItems = new ArrayList<AppInfo>();
  private int dividerHeight;
  private int horizontalDividerWidth;
  private DndController dndController;
  private boolean startedFromCmd = false;
  private ActionConstants actionStore;
  /**
   * Read from LauncherSettings in onCreate before initViews, because both updatePreviewLayout and
   * the adapter's side depend on it.
   */
  private int layoutMode = -1;
  /**
   * Set when DndController reports lockState false and cleared when it reports leaving the edge.
   * While it is set, handleDragMove ignores ordinary drop-hover changes.
   */
  private boolean scrollLocked = false;

  /**
   * -1 means no slot is hovered. Otherwise it holds the preview position last chosen by
   * updateDragHover.
   */
  private int dragPosition = -1;

  private boolean hasPendingChange = false;

  private void closeActivity()
  {
    finish();
  }

  /**
   * Rebuilds the keys from the current preview order, so a drag reorder is what gets saved. Kinds
   * 3, 4 and 5 are kept and empty slots are skipped.
   */
  private void collectSelectedKeys()
  {
    if (previewItems == null)
      return;
    selectedKeys.clear();
    for (int index = 0, count = previewItems.size(); index < count; ++index)
    {
      LauncherItem item = previewItems.get(index);
      if (item.itemKind == 3 || item.itemKind == 4 || item.itemKind == 5)
        selectedKeys.add(item.serialize());
    }
  }

  /**
   * While a hover is active, the placeholder is dismissed through dndController, an empty slot is
   * appended if none is left, and the hover is cleared. The list is refreshed in every case.
   */
  private void cancelDrag()
  {
    if (dragPosition != -1)
    {
      int placeholderPosition = findPlaceholderIndex();
      if (-1 != placeholderPosition)
        dndController.dismissItem(placeholderPosition, 1, false);

      if (!hasPlaceholder())
        previewItems.add(LauncherItem.createEmptySlot());

      clearDragPosition();
    }

    previewAdapter.notifyDataSetChanged();
  }

  private void clearDragPosition()
  {
    dragPosition = -1;
  }


  /**
   * The loop keeps the index of the last empty slot, not the first. With no slot it logs and
   * returns false without inserting.
   */
  private boolean addSlotItem(LauncherItem launcherItem)
  {
    int emptySlotIndex = -1;
    for (int index = 0, count = previewItems.size(); index < count; ++index)
    {
      LauncherItem item = previewItems.get(index);
      if (item.itemKind == 0)
        emptySlotIndex = index;
    }
    if (emptySlotIndex < 0)
    {
      Logger.log("Can not add item to " + emptySlotIndex);
      return false;
    }
    dndController.insertItem(emptySlotIndex, launcherItem, true);
    return true;
  }

  /**
   * Returns whether the item's details loaded. If the package is gone and removeIfMissing is true, its
   * key is also dropped from the saved selection. With false, as on insert, a missing package is
   * only reported through the false result.
   */
  private boolean checkInstalled(ShortcutInfo shortcutInfo, boolean removeIfMissing)
  {
    boolean isOk = false;
    boolean needRemove = false;
    try
    {
      // loadDetails can return false without throwing; in that case the key stays in the store and
      // only the result reports it.
      isOk = shortcutInfo.loadDetails(context);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      needRemove = true;
    }

    if (needRemove && removeIfMissing)
    {
      selectedKeys.remove(shortcutInfo.serialize());
      updateTitle();
      persistSelection();
    }

    return isOk;
  }

  private void persistSelection()
  {
    actionStore.saveActions(selectedKeys);
  }

  /**
   * If indexOf finds nothing it returns -1, and removeItemAt then returns false.
   */
  private boolean removeActionItem(ShortcutInfo shortcutInfo)
  {
    return removeItemAt(previewItems.indexOf(shortcutInfo));
  }


  @SuppressLint("ResourceAsColor")
  private void initViews()
  {
    //region picker view
    TabLayout pickerLayout = (TabLayout) findViewById(R.id.tabLayout);
    ViewPager pickerViewPager = (ViewPager) findViewById(R.id.masterViewPager);

    // The picker tabs are built in order, and appListFragment is kept so onItemAction can refilter
    // it later.
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

    appListFragment = ActivityFragment.newInstance(this);
    adapter.addTab("Application", appListFragment);
    adapter.addTab("Shortcut", ShortcutFragment.newInstance(this));

    pickerViewPager.setAdapter(adapter);

    pickerLayout.setupWithViewPager(pickerViewPager);
    //endregion picker view


    //region preview view
    previewList = (DndListView) findViewById(R.id.settings_preview_list);
    settingsListContainer = (LinearLayout) findViewById(R.id.settings_list_container);
    previewListContainer = (ViewGroup) findViewById(R.id.settings_preview_list_container);


    previewList.setFocusable(false);
    previewList.setFocusableInTouchMode(false);
    previewList.setOnDragListener(new PreviewDragListener());

    // The transparent selector hides the row press highlight.
    final ColorDrawable transparentSelector = new ColorDrawable(android.graphics.Color.TRANSPARENT);
    previewList.setSelector(transparentSelector);
    previewList.setBackgroundResource(R.color.settings_preview_list_background);

    // Layout comes first, then the adapter and DndController, then loadItems fills the list that
    // the adapter already holds.
    updatePreviewLayout();
    setupDragAndDrop();
    loadItems();
    //endregion
  }

  private void updatePreviewLayout()
  {
    int layoutDirection = ViewCompat.LAYOUT_DIRECTION_LTR;
    // The container is added back at index 0 only when it has no parent, so repeated calls do not
    // add it twice.
    if (previewListContainer.getParent() == null)
      settingsListContainer.addView(previewListContainer, 0);

    Resources resources = getResources();
    ViewGroup.LayoutParams previewListLayoutParams = previewListContainer.getLayoutParams();
    previewListLayoutParams.width = resources.getDimensionPixelSize(R.dimen.settings_preview_list_w);
    previewListLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;


    int listDividerHeight = resources.getDimensionPixelSize(R.dimen.settings_preview_list_divider_h);
    int topPadding = resources.getDimensionPixelSize(R.dimen.settings_preview_list_padding_t);
    int bottomPadding = resources.getDimensionPixelSize(R.dimen.settings_preview_list_padding_b);
    previewList.setDividerHeight(listDividerHeight);
    previewList.setPadding(0, topPadding, 0, bottomPadding);
    settingsListContainer.setOrientation(LinearLayout.HORIZONTAL);

    // mode 2 keeps the container left to right, every other mode lays it out right to left
    if (layoutMode != 2)
      layoutDirection = ViewCompat.LAYOUT_DIRECTION_RTL;

    ViewCompat.setLayoutDirection(settingsListContainer, layoutDirection);
  }

  /**
   * Rebuilds previewItems from selectedKeys and keeps only keys that split into exactly five
   * fields. Each is checked with checkInstalled(true), so an uninstalled package is left out and
   * its key is dropped from the store. When fewer than 15 entries load, one empty slot is
   * appended.
   */
  private void loadItems()
  {
    previewItems.clear();
    // The loop walks a copy because checkInstalled may remove keys from selectedKeys while it
    // runs.
    ArrayList<String> keys = new ArrayList<String>(selectedKeys);
    for (int i = 0, length = keys.size(); i < length; ++i)
    {
      String key = keys.get(i);
      if (TextUtils.isEmpty(key))
        continue;
      if (key.split(ActionConstants.SEPARATOR).length == 5)
      {
        LauncherItem launcherItem = new LauncherItem(key, true);
        if (checkInstalled(launcherItem, true))
          previewItems.add(launcherItem);
      }
    }

    if (previewItems.size() < 15)
      previewItems.add(LauncherItem.createEmptySlot());
  }

  /**
   * The adapter and both callbacks are created only once, but a new DndController is built on
   * every call and gets the existing callback.
   */
  private void setupDragAndDrop()
  {
    if (previewAdapter == null)
    {
      previewAdapter = new ActionPreviewAdapter(this, R.layout.settings_preview_list_item, previewItems, this);
      previewAdapter.setSide(layoutMode);
    }

    previewList.setAdapter(previewAdapter);
    if (dndCallback == null)
    {
      dndCallback = new DndController.DndCallback()
      {
        // The last entry is read before the removal. If the list held 15 entries and the last was
        // real, an empty slot is appended to restore the trailing slot: 15 real items minus one
        // gives 14 real items plus a slot.
        @Override public void onItemRemoved(int fromPosition)
        {
          int originalSize = previewItems.size();
          LauncherItem endItem = previewItems.get(originalSize - 1);
          previewItems.remove(fromPosition);
          if (originalSize == 15 && !endItem.isEmptySlot())
            previewItems.add(LauncherItem.createEmptySlot());

          previewAdapter.notifyDataSetChanged();
        }

        // checkInstalled(false) loads the icon and label without touching the store. Inserting
        // into 14 real items plus a slot at the slot's index gives 16 entries, and trimming the
        // last one drops the slot, leaving 15 real items.
        @Override public void onItemInserted(int toPosition, Object item)
        {
          LauncherItem tempItem = (LauncherItem) item;
          checkInstalled(tempItem, false);

          previewItems.add(toPosition, tempItem);
          int newSize = previewItems.size();
          if (newSize > 15)
            previewItems.remove(newSize - 1);

          previewAdapter.notifyDataSetChanged();
        }

        @Override public void onLockStateChanged(boolean lockState)
        {
          // Only a false state sets the lock. A true state leaves scrollLocked as it is.
          if (!lockState)
            scrollLocked = true;
        }

        @Override public void onEdgeChanged(boolean atEdge)
        {
          if (!atEdge)
          {
            scrollLocked = false;
            previewAdapter.notifyDataSetChanged();
          }
          else
          {
            // At the edge the list scrolls toward its last entry.
            previewList.smoothScrollToPosition(previewItems.size() - 1);
          }
        }
      };

    }

    if (dndListener == null)
    {
      dndListener = new DndListView.DndListener()
      {
        @Override public void onDragStart()
        {
        }

        @Override public void onDragEnd()
        {
          // Saves the order the drag produced.
          collectSelectedKeys();
          updateTitle();
          persistSelection();
        }
      };
    }

    // The adapter acts as the list's DragCallback, answering canDrag and canMove and performing
    // onMove.
    previewList.setDndController(previewAdapter);
    previewList.setDndListener(dndListener);
    previewList.setDndMode(true);
    dndController = new DndController(this, previewList);
    dndController.setCallback(dndCallback);
  }

  private void setActive(boolean isAttachedToCmd)
  {
  }

  private void showMaximumToast()
  {
    // The cap of 15 is passed into the message format.
    String fmt = context.getString(R.string.settings_maximum_number, 15);
    // Cancelling the previous toast keeps repeated taps from queuing messages.
    if (toast != null)
      toast.cancel();

    toast = Toast.makeText(context, fmt, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * The mode depends on fullness and position: with 15 entries, removing position 14 uses mode 3
   * and removing any other position uses mode 2, while a shorter list always uses mode 1. A
   * negative position returns false without calling dndController.
   */
  private boolean removeItemAt(int position)
  {
    if (position < 0)
      return false;
    int modeInDnd;
    if (previewItems.size() == 15)
    {
      if (position != 14)
        modeInDnd = 2;
      else
        modeInDnd = 3;
    }
    else
    {
      modeInDnd = 1;
    }

    dndController.removeItem(position, modeInDnd);
    return true;
  }

  private void updateTitle()
  {
    // With three keys the title becomes the base string followed by "(3)". With none it is the
    // bare string.
    int size = selectedKeys.size();
    String title = getString(R.string.str_select_action);
    if (size > 0)
      title = title + "(" + size + ")";
    toolbar.setTitle(title);
  }

  private boolean hasPlaceholder()
  {
    for (int i = 0, length = previewItems.size(); i < length; ++i)
      if (previewItems.get(i).isEmptySlot())
        return true;

    return false;
  }

  /**
   * Returns the first empty slot, or -1 when the list has none.
   */
  private int findPlaceholderIndex()
  {
    for (int i = 0, length = previewItems.size(); i < length; ++i)
      if (previewItems.get(i).isEmptySlot())
        return i;

    return -1;
  }

  private boolean isPlaceholderAt(int position)
  {
    LauncherItem item = previewItems.get(position);
    if (item.isEmptySlot())
      return true;
    return false;
  }

  /**
   * Hot zones half an item wide sit at each end. The right zone counts only when the hover is
   * already on the last or second-to-last visible row, and it reports an edge with ACTION_RIGHT
   * while more items lie past lastVisible, otherwise a plain drop on lastVisible. Between the
   * zones, a child matches when its bounds, widened by half a divider on each side, contain x. If
   * nothing matched, an x past the last child's left position picks the last child. For example,
   * with a right edge of 1000 and itemWidth 100 the hot zone starts at 950.
   */
  private DropPosition findHorizontalDropTarget(DragEvent event, AdapterView<ListAdapter> listView)
  {
    DropPosition dropPosition = new DropPosition();
    int childCount = listView.getChildCount();
    int itemCount = previewItems.size();
    float currentX = event.getX();
    int position = -1;
    int firstVisible = listView.getFirstVisiblePosition();
    int lastVisible = listView.getLastVisiblePosition();
    float hotZone = listView.getRight() - itemWidth / 2;
    if (currentX > hotZone && (dragPosition == lastVisible - 1 || dragPosition == lastVisible))
    {
      position = lastVisible;
      if (lastVisible < itemCount - 1)
      {
        dropPosition.setEdge(true);
        dropPosition.setAction(DropPosition.ACTION_RIGHT);
      }
      else
      {
        dropPosition.setAction(DropPosition.ACTION_DROP);
      }
    }
    else if (currentX < listView.getLeft() + itemWidth / 2)
    {
      position = firstVisible;
      if (position > 0)
      {
        dropPosition.setEdge(true);
        dropPosition.setAction(DropPosition.ACTION_LEFT);
      }
      else
      {
        dropPosition.setAction(DropPosition.ACTION_DROP);
      }
    }
    else
    {
      for (int idx = 0; idx < childCount; ++idx)
      {
        View childAt = listView.getChildAt(idx);
        if (currentX < childAt.getRight() + horizontalDividerWidth / 2 && currentX > childAt.getLeft() - horizontalDividerWidth / 2)
        {
          position = firstVisible + idx;
          dropPosition.setAction(DropPosition.ACTION_DROP);
          break;
        }
      }

    }

    if (position == -1)
    {
      int lastChildIdx = childCount - 1;
      if (currentX > listView.getChildAt(lastChildIdx).getX())
      {
        position = firstVisible + lastChildIdx;
        dropPosition.setAction(DropPosition.ACTION_DROP);
      }
    }
    dropPosition.setPosition(position);
    dropPosition.setFirstVisible(firstVisible);
    dropPosition.setLastVisible(lastVisible);
    return dropPosition;
  }

  /**
   * Mirrors the horizontal search on the y axis, with the bottom zone mapping to ACTION_RIGHT and
   * the top zone to ACTION_LEFT. Rows match when y lies within their top and bottom widened by
   * half of dividerHeight.
   */
  private DropPosition findVerticalDropTarget(DragEvent event, AdapterView<ListAdapter> listView)
  {
    DropPosition dropPosition = new DropPosition();
    int childCount = listView.getChildCount();
    int itemCount = previewItems.size();
    float currentY = event.getY();
    int position = -1;
    int divider = context.getResources().getDimensionPixelSize(R.dimen.settings_preview_list_divider_h);
    int firstVisible = listView.getFirstVisiblePosition();
    int lastVisible = listView.getLastVisiblePosition();
    float hotZone = listView.getY() + listView.getHeight() - itemHeight / 2;
    if (currentY > hotZone && (dragPosition == lastVisible - 1 || dragPosition == lastVisible))
    {
      position = lastVisible;
      if (lastVisible < itemCount - 1)
      {
        dropPosition.setEdge(true);
        dropPosition.setAction(DropPosition.ACTION_RIGHT);
      }
      else
      {
        dropPosition.setAction(DropPosition.ACTION_DROP);
      }
    }
    else if (currentY < listView.getY() + itemHeight / 2)
    {
      position = firstVisible;
      if (position > 0)
      {
        dropPosition.setEdge(true);
        dropPosition.setAction(DropPosition.ACTION_LEFT);
      }
      else
      {
        dropPosition.setAction(DropPosition.ACTION_DROP);
      }
    }
    else
    {
      for (int idx = 0; idx < childCount; ++idx)
      {
        View childAt = listView.getChildAt(idx);
        if (currentY > childAt.getTop() - dividerHeight / 2 && currentY < childAt.getBottom() + dividerHeight / 2)
        {
          position = firstVisible + idx;
          dropPosition.setAction(DropPosition.ACTION_DROP);
          break;
        }
      }

    }

    if (position == -1)
    {
      int lastChildIdx = childCount - 1;
      if (currentY > listView.getChildAt(lastChildIdx).getY())
      {
        position = firstVisible + lastChildIdx;
        dropPosition.setAction(DropPosition.ACTION_DROP);
      }
    }
    dropPosition.setPosition(position);
    dropPosition.setFirstVisible(firstVisible);
    dropPosition.setLastVisible(lastVisible);
    return dropPosition;
  }

  /**
   * On an existing hover the current placeholder is dismissed. On the first hover only a trailing
   * empty slot is dismissed, if the last entry is one. Either way the target becomes the new
   * dragPosition.
   */
  private void updateDragHover(View dragView, int targetPosition, boolean adjustOnly)
  {
    if (dragPosition != -1)
    {
      int placeholderPosition = findPlaceholderIndex();
      if (placeholderPosition != -1)
        dndController.dismissItem(placeholderPosition, 1, adjustOnly);
    }
    else
    {
      int itemCount = previewItems.size();
      if (hasPlaceholder())
      {
        int itemPosition = itemCount - 1;
        if (isPlaceholderAt(itemPosition))
          dndController.dismissItem(itemPosition, 1, adjustOnly);
      }
    }
    dragPosition = targetPosition;
  }

  /**
   * For ACTION_DROP the hover moves only when the target is known and differs from the current
   * one, scrolling is not locked, and the target is not an edge. ACTION_LEFT and ACTION_RIGHT
   * scroll one row plus a divider over 350 ms and move the hover, but only in vertical mode.
   * Horizontal edge actions change nothing except the refresh at the end.
   */
  private void handleDragMove(View dragView, DragEvent event, AdapterView<ListAdapter> listview, boolean isVerticalScrollMode)
  {
    DropPosition result;
    if (isVerticalScrollMode)
      result = findVerticalDropTarget(event, listview);
    else
      result = findHorizontalDropTarget(event, listview);
    int targetPosition = result.getPosition();
    boolean adjustOnly = result.getEdge();
    int action = result.getAction();
    if (action != DropPosition.ACTION_LEFT)
    {
      if (action != DropPosition.ACTION_RIGHT)
      {
        if (action == DropPosition.ACTION_DROP)
        {
          if (targetPosition != -1 && dragPosition != targetPosition && !scrollLocked && !adjustOnly)
          {
            updateDragHover(dragView, targetPosition, adjustOnly);
            if (isVerticalScrollMode)
              ((DndListView) listview).smoothScrollToPosition(targetPosition);
          }
        }
      }
      else if (isVerticalScrollMode)
      {
        DndListView dndListView = (DndListView) listview;
        dndListView.smoothScrollBy(itemHeight + dividerHeight, 350);
        updateDragHover(dragView, targetPosition, adjustOnly);
      }
    }
    else if (isVerticalScrollMode)
    {
      DndListView dndListView = (DndListView) listview;
      dndListView.smoothScrollBy(-itemHeight - dividerHeight, 350);
      updateDragHover(dragView, targetPosition, adjustOnly);
    }

    previewAdapter.notifyDataSetChanged();
  }

  /**
   * Carries one drop-target result, where an action of -1 means no zone or row matched.
   */
  private static class DropPosition
  {
    private static final int ACTION_DROP = 4;
    private static final int ACTION_LEFT = 1;
    private static final int ACTION_RIGHT = 0;
    private int position = -1;
    private int firstVisible = -1;
    private int lastVisible = -1;
    private boolean edge = false;
    private int action = -1;

    private int getPosition()
    {
      return position;
    }

    private void setPosition(int pos)
    {
      position = pos;
    }

    private void setEdge(boolean edge)
    {
      this.edge = edge;
    }

    private void setFirstVisible(int firstVisible)
    {
      this.firstVisible = firstVisible;
    }

    private boolean getEdge()
    {
      return edge;
    }

    private int getAction()
    {
      return action;
    }

    private void setLastVisible(int lastVisible)
    {
      this.lastVisible = lastVisible;
    }

    private void setAction(int action)
    {
      this.action = action;
    }
  }

  private class PreviewDragListener implements View.OnDragListener
  {
    /**
     * Only drags whose local state is a View are handled. Returning false otherwise means this
     * listener gets no further events for that drag.
     */
    @Override public boolean onDrag(View view, DragEvent event)
    {
      Object localState = event.getLocalState();

      View dragView = null;
      if (localState instanceof View)
        dragView = (View) localState;


      if (dragView == null)
      {
        return false;
      }
      else
      {
        switch (event.getAction())
        {
        case DragEvent.ACTION_DRAG_STARTED:
        case DragEvent.ACTION_DRAG_ENDED:
          return true;
        case DragEvent.ACTION_DRAG_LOCATION:
          if (view == previewList)
            handleDragMove(dragView, event, previewList, true);
          return true;
        case DragEvent.ACTION_DROP:
          // A drop only clears dragPosition, so the placeholder stays where the hover left it.
          if (view == previewList && dragPosition != -1)
          {
            clearDragPosition();
            return true;
          }
          return true;
        case DragEvent.ACTION_DRAG_EXITED:
          if (view != previewList)
            return true;
          // falls through to reset the hover state
        case DragEvent.ACTION_DRAG_ENTERED:
          cancelDrag();
          return true;
        default:
          return true;
        }
      }

    }
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    // No fragments are restored: restored ones would lack the listener that initViews gives the
    // new ones, and the choice is reloaded from actionStore anyway.
    super.onCreate(null);

    setContentView(R.layout.activity_action_editor);
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null)
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onBackPressed();
      }
    });

    context = this;
    Resources resources = context.getResources();
    horizontalDividerWidth = resources.getDimensionPixelSize(R.dimen.settings_preview_horizontal_list_divider_w);
    dividerHeight = resources.getDimensionPixelSize(R.dimen.settings_preview_list_divider_h);
    itemWidth = resources.getDimensionPixelSize(R.dimen.settings_preview_item_w);
    // A row's height is its icon container plus its text line. The drop-target finders use half of
    // it for the top and bottom hot zones.
    itemHeight = resources.getDimensionPixelSize(R.dimen.settings_preview_item_icon_container_h) + resources
        .getDimensionPixelSize(R.dimen.settings_preview_item_text_h);

    actionStore = new ActionConstants(context);
    // Loaded before updateTitle and initViews, which both read it.
    selectedKeys = actionStore.loadActions();
    updateTitle();

    layoutMode = LauncherSettings.getInstance().getLayoutMode();
    Intent intentState = getIntent();
    // The flag is set only when the "from" extra equals "start_from_cmd".
    if (intentState != null && "start_from_cmd".equals(intentState.getStringExtra("from")))
      startedFromCmd = true;
    initViews();
  }


  @Override public boolean onCreateOptionsMenu(Menu menu)
  {
    return true;
  }

  protected void onDestroy()
  {
    if (startedFromCmd)
      startedFromCmd = false;
    super.onDestroy();
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the Up button is handled. Other items return false.
    if (item.getItemId() != android.R.id.home) {
      return false;
    }
    closeActivity();
    return true;
  }

  protected void onPause() {
    super.onPause();
    setActive(false);
  }

  protected void onResume() {
    super.onResume();
    setActive(true);
  }

  public void onWindowFocusChanged(boolean hasFocus)
  {
    if (hasFocus)
    {
      // List.equals also compares order, so a reorder saved elsewhere triggers a reload too.
      ArrayList<String> savedKeys = actionStore.loadActions();
      if (!savedKeys.equals(selectedKeys))
      {
        selectedKeys.clear();
        selectedKeys.addAll(savedKeys);
        loadItems();
        previewAdapter.notifyDataSetChanged();
      }
    }
    super.onWindowFocusChanged(hasFocus);
  }

  @Override public boolean dispatchKeyEvent(KeyEvent event)
  {
    switch (event.getKeyCode())
    {
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
        // D-pad up and down are still dispatched, but the activity reports them as not consumed.
        super.dispatchKeyEvent(event);
        return false;
      default:
        return super.dispatchKeyEvent(event);
    }

  }

  @Override public void onBackPressed()
  {
    closeActivity();
  }

  /**
   * An existing key is removed from selectedKeys and then from the preview. A new key is refused
   * with a toast once 15 are selected, and that path returns before anything is refreshed or
   * saved. Otherwise the key is added and a new item built from it is placed into an empty slot.
   */
  @Override public void onItemAction(ShortcutInfo shortcutInfo, View view)
  {
    String serialize = shortcutInfo.serialize();
    if (selectedKeys.contains(serialize))
    {
      selectedKeys.remove(serialize);
      removeActionItem(shortcutInfo);
    }
    else
    {
      if (selectedKeys.size() >= 15)
      {
        showMaximumToast();
        return;
      }
      else
      {
        selectedKeys.add(serialize);
        LauncherItem item = new LauncherItem(serialize, true);
        addSlotItem(item);
      }

    }

    if (appListFragment != null && appListFragment.getAdapter() != null)
    {
      appListFragment.filter(selectedKeys);
      appListFragment.getAdapter().notifyDataSetChanged();
    }

    updateTitle();
    persistSelection();
  }
}
