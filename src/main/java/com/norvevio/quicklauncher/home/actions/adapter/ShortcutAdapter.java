package com.norvevio.quicklauncher.home.actions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.home.actions.AppInfo;
import com.norvevio.quicklauncher.shortcut.ItemActionListener;

import java.util.List;

/**
 * Grid cells of AppInfo entries, each with its icon and label; tapping a cell hands its AppInfo
 * to the ItemActionListener. A null list shows an empty grid until setItems gives one.
 */
public class ShortcutAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<AppInfo> items;
    private ItemActionListener listener;

    public ShortcutAdapter(Context context, List<AppInfo> items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<AppInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a position then.
        return items == null ? 0 : items.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setItems changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.action_grid_item, parent, false);
            // The listener is set once, when the view is inflated; recycled views keep it.
            view.setOnClickListener(this);
        }
        AppInfo appInfo = getItem(position);
        ((ImageView) view.findViewById(R.id.action_grid_icon_iv)).setImageDrawable(appInfo.icon);
        ((TextView) view.findViewById(R.id.action_grid_label_tv)).setText(appInfo.label);
        // The cell carries its entry, so onClick knows what was tapped on a recycled view too.
        view.setTag(appInfo);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A listener must be given before any cell is tapped.
        listener.onItemAction((AppInfo) view.getTag(), view);
    }
}
