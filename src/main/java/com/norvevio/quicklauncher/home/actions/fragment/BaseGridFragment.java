/*
 * Base for grid fragments with a loading overlay: onCreateView inflates the shared layout and
 * keeps the grid and overlay views, and onActivityCreated then calls the subclass's setUpContent.
 */
package com.norvevio.quicklauncher.home.actions.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norvevio.quicklauncher.R;

abstract public class BaseGridFragment extends Fragment {
    protected GridView grid;
    protected View loadingContainer;

    abstract void setUpContent();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fm_action_grid, container,false);
        grid = (GridView) view.findViewById(R.id.gridView);
        loadingContainer = view.findViewById(R.id.settings_loading_container);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView, so grid and loadingContainer are already set and
        // getActivity() is attached.
        setUpContent();
    }
}
