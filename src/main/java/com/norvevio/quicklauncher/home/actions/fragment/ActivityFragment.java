/*
 * Shows the device's launcher activities in a grid and passes taps on to the listener given to
 * newInstance. BaseGridFragment inflates the grid and the loading overlay and then calls
 * setUpContent, which attaches the adapter, starts loader 1 and shows the overlay. ActivityLoader
 * delivers a sorted AppInfo list to onLoadFinished, which hides the overlay and hands the list to
 * the adapter only when it differs from the last one applied. onResume restarts the loader when it
 * is not started, and onDestroy destroys it.
 */
package com.norvevio.quicklauncher.home.actions.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvevio.quicklauncher.home.actions.AppInfo;
import com.norvevio.quicklauncher.home.actions.adapter.ActivityAdapter;
import com.norvevio.quicklauncher.home.actions.loader.ActivityLoader;
import com.norvevio.quicklauncher.shortcut.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends BaseGridFragment implements LoaderManager.LoaderCallbacks<List<AppInfo>> {

    /**
     * The listener is kept only in this instance field, not in the arguments bundle, so only
     * instances built through this factory carry it.
     */
    public static ActivityFragment newInstance(ItemActionListener listener) {
        ActivityFragment fragment = new ActivityFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Last list given to the adapter, used as the baseline for change detection; it starts empty,
     * so the first non-empty result always counts as changed.
     */
    private ArrayList<AppInfo> actions = new ArrayList<>();
    private ActivityAdapter adapter;
    private ItemActionListener listener;


    /**
     * Only delegates; the base class inflates the layout and binds grid and loadingContainer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * INVISIBLE keeps the grid's layout space; cancelling the animator stops a fade-out in
     * progress so its end action does not set GONE on the overlay just shown.
     */
    private void showLoading() {
        grid.setVisibility(View.INVISIBLE);
        loadingContainer.animate().cancel();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the overlay is visible, so a second call does not start another fade; after
     * 300 ms the overlay becomes GONE and its alpha is reset to 1 so the next showLoading shows it
     * fully opaque.
     */
    private void hideLoading() {
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            grid.setVisibility(View.VISIBLE);
            loadingContainer.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    loadingContainer.setVisibility(View.GONE);
                    loadingContainer.setAlpha(1f);
                }
            });
        }
    }

    @Override
    void setUpContent() {
        // The adapter starts with no items; they arrive in onLoadFinished.
        adapter = new ActivityAdapter(getActivity(), null, listener);
        grid.setAdapter(adapter);
        // Loader id 1 must match the id used in onResume() and onDestroy(); the loading view is shown after the
        // loader is started.
        getLoaderManager().initLoader(1, null, this);
        showLoading();
    }

    /**
     * Requires setUpContent to have run, since adapter is null before that.
     */
    public void filter(ArrayList<String> filterList) {
        adapter.setFilter(filterList);
    }


    @Override
    public android.support.v4.content.Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
        return new ActivityLoader(getActivity());
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<AppInfo>> loader, List<AppInfo> data) {
        // Runs before the null check, so a cancelled load, which returns null, still removes the
        // overlay.
        hideLoading();

        if (loader != null && data != null) {
            ArrayList<AppInfo> result = new ArrayList<>();
            for (AppInfo appInfo : data) {
                result.add(appInfo);
            }

            int size = actions.size();
            int newSize = result.size();

            // Lists differ when sizes differ or any position holds an unequal item; for example
            // old [A, B] and new [A, C] differ at index 1, and the same items in a new order also
            // count as changed.
            boolean isChanged = size != newSize;

            if (!isChanged) {
                for (int i = 0; i < size; i++) {
                    if (!actions.get(i).equals(result.get(i))) {
                        isChanged = true;
                        break;
                    }
                }
            }

            // only refresh the adapter when the list actually differs
            if (isChanged) {
                // The field is replaced with the new list rather than updated in place.
                actions = result;
                adapter.setItems(actions);
            }
        }
    }

    /**
     * Nothing is cleared here, so the adapter keeps showing its last items.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<AppInfo>> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts loader 1 only when it is missing or its isStarted() check fails, so a valid loader
        // keeps its result on resume.
        android.support.v4.content.Loader loader = getLoaderManager().getLoader(1);
        if (loader == null || !loader.isStarted()) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    @Override
    public void onDestroy() {
        // Destroying loader 1 before super.onDestroy stops further callbacks to this fragment.
        getLoaderManager().destroyLoader(1);
        super.onDestroy();
    }

    /**
     * Returns null until setUpContent has run.
     */
    public BaseAdapter getAdapter() {
        return adapter;
    }
}
