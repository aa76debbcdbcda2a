/*
 * Feeds a RecyclerView with one row per integer permission code. Every row inflates the same item
 * layout and gets a title, description and fixed icon chosen by its code.
 */
package com.norvevio.quicklauncher.home.wc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;

import java.util.List;

class PermissionAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Row data; its size is the item count and each entry is read by adapter position.
     */
    private List<Integer> permissions;

    PermissionAdapter(Context context, List<Integer> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPermissionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a PermissionViewHolder.
        bindPermission((PermissionViewHolder) holder, position);
    }

    /**
     * Only code 0 gets text, the floating-window entry; any other code leaves title and details
     * empty, while every row gets the same icon.
     */
    public void bindPermission(PermissionViewHolder holder, int idx) {
        int permission = permissions.get(idx);
        String title = "";
        String details = "";
        if(permission == 0) {
            title = "Floating Window";
            details = "Used to provide application that can appear on top";
        }
        holder.title.setText(title);
        holder.details.setText(details);
        holder.icon.setImageResource(R.drawable.ic_enable);
    }

    /**
     * The type argument is ignored, so all rows share one layout; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    public PermissionViewHolder createPermissionHolder(final ViewGroup parent, int type) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wc_permission_item, parent ,false);
        PermissionViewHolder holder = new PermissionViewHolder(view);
        return holder;
    }

    class PermissionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView details;
        private PermissionViewHolder(View itemView) {
            super(itemView);
            icon  = (ImageView)itemView.findViewById(R.id.image_pers);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            details = (TextView)itemView.findViewById(R.id.tv_details);
        }
    }
}
