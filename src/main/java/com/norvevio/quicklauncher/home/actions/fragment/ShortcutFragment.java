/*
 * Lists apps that offer ACTION_CREATE_SHORTCUT activities and turns a picked one into a
 * ShortcutInfo. Loader 2 (ShortcutLoader) fills the adapter, and the adapter reports taps to this
 * fragment, because it is its own ItemActionListener. onItemAction remembers the package and
 * launches the chosen activity for a result. onActivityResult serializes the returned extras
 * through a Parcel into Base64 and decodes that string back into a ShortcutInfo with label and
 * icon, then forwards it to the listener given to newInstance.
 */
package com.norvevio.quicklauncher.home.actions.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvevio.quicklauncher.home.actions.AppInfo;
import com.norvevio.quicklauncher.home.actions.adapter.ShortcutAdapter;
import com.norvevio.quicklauncher.home.actions.loader.ShortcutLoader;
import com.norvevio.quicklauncher.shortcut.ItemActionListener;
import com.norvevio.quicklauncher.shortcut.ShortcutInfo;
import com.norvevio.quicklauncher.util.ShortcutUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutFragment extends BaseGridFragment implements LoaderManager.LoaderCallbacks<List<AppInfo>>, ItemActionListener {
    /**
     * Static and shared by all instances; the same value is used to launch the picker activity and
     * to match its result.
     */
    public static int REQUEST_CODE;
    private ArrayList<AppInfo> shortcuts = new ArrayList<>();
    private ShortcutAdapter adapter;
    /**
     * Receives the finished ShortcutInfo; the adapter reports to this fragment instead.
     */
    private ItemActionListener listener;
    /**
     * Package of the last tapped provider: set in onItemAction, added to the fallback bundle in
     * onActivityResult and cleared in onDestroy.
     */
    private String packageName = null;

    public static ShortcutFragment newInstance(ItemActionListener listener) {
        ShortcutFragment fragment = new ShortcutFragment();
        fragment.listener = listener;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Same overlay handling as in ActivityFragment: hide the grid and cancel a running fade before
     * showing the overlay.
     */
    private void showLoading() {
        grid.setVisibility(View.INVISIBLE);
        loadingContainer.animate().cancel();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the overlay out only when it is visible, then sets GONE and restores alpha to 1 for
     * the next show.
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

    @SuppressWarnings("deprecation")
    private ShortcutInfo decodeShortcut(String b64shortcut) {
        final FragmentActivity context = getActivity();
        if (context == null) return null;
        final ShortcutInfo shortcut = new ShortcutInfo(2, null, null, null, b64shortcut);
        final byte[] buf = Base64.decode(b64shortcut, Base64.DEFAULT);

        final Bundle bundle = new Bundle();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(buf, 0, buf.length);
        // unmarshall leaves the read position at the end of the data, so without rewinding to 0
        // readFromParcel would read nothing.
        parcel.setDataPosition(0);
        bundle.readFromParcel(parcel);
        parcel.recycle();

        final Intent intent = new Intent();
        // Wrapping the bundle in an Intent lets getStringExtra and ShortcutUtils read the shortcut
        // extras.
        intent.putExtras(bundle);

        shortcut.label = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        shortcut.icon = ShortcutUtils.getShortcutIcon(context, intent);
        return shortcut;
    }

    @Override
    void setUpContent() {
        // Passes this fragment, not the outer listener, so taps on grid items arrive in
        // onItemAction below.
        adapter = new ShortcutAdapter(getActivity(), null, this);
        grid.setAdapter(adapter);
        getLoaderManager().initLoader(2, null, this);
        showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this fragment's request with RESULT_OK is handled; a cancelled picker leaves
        // nothing to do.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }

            byte[] bytes = null;
            // First writes every extra; if that throws a RuntimeException the catch builds a
            // smaller bundle, and the inner finally still recycles the parcel.
            try {
                Parcel parcel = Parcel.obtain();
                try {
                    extras.writeToParcel(parcel, 0);
                    bytes = parcel.marshall();
                } finally {
                    parcel.recycle();
                }
            } catch (RuntimeException e) {
                // Fallback bundle holds only the shortcut intent, name and icon resource, plus the
                // package name remembered in onItemAction when one was set.
                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                bundle.putParcelable(Intent.EXTRA_SHORTCUT_INTENT, (Intent) extras.get(Intent.EXTRA_SHORTCUT_INTENT));
                bundle.putString(Intent.EXTRA_SHORTCUT_NAME, extras.getString(Intent.EXTRA_SHORTCUT_NAME));
                bundle.putParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, (Intent.ShortcutIconResource) extras.get(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));

                if (packageName != null) {
                    bundle.putString("EXTRA_PACKAGE_NAME", packageName);
                }

                bundle.writeToParcel(parcel, 0);
                bytes = parcel.marshall();
                parcel.recycle();
            }

            // Encoded with Base64.DEFAULT, the same flag decodeShortcut uses to decode it.
            final String b64shortcut = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
            if (listener != null) {
                // The view argument is null because this shortcut does not come from a tapped
                // view; decodeShortcut yields null if the fragment has detached.
                listener.onItemAction(decodeShortcut(b64shortcut), null);
            }
        }
    }


    @Override
    public android.support.v4.content.Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
        // Built for loader id 2, the id used in setUpContent, onResume and onDestroy.
        return new ShortcutLoader(getActivity());
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<AppInfo>> loader, List<AppInfo> data) {
        // Unlike ActivityFragment, every non-null result replaces the adapter items without
        // comparing against the previous list.
        hideLoading();
        if (loader != null && data != null) {
            ArrayList<AppInfo> result = new ArrayList<>();
            for (AppInfo appInfo : data) {
                result.add(appInfo);
            }

            shortcuts = result;
            adapter.setItems(shortcuts);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<AppInfo>> loader) {

    }

    @Override
    public void onItemAction(ShortcutInfo shortcutInfo, View view) {
        // Stored before launching, so the package is still known when the result returns to
        // onActivityResult.
        packageName = shortcutInfo.packageName;
        try {
            Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            intent.setClassName(shortcutInfo.packageName, shortcutInfo.className);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (SecurityException exception) {
            Toast.makeText(getActivity(), "Error to perform shortcut, please send us the name of shortcut, we will try to fix it", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same rule as in ActivityFragment: restart loader 2 only when it is missing or not
        // started.
        android.support.v4.content.Loader loader = getLoaderManager().getLoader(2);
        if (loader == null || !loader.isStarted()) {
            getLoaderManager().restartLoader(2, null, this);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys loader 2 and forgets the remembered package before the fragment goes away.
        getLoaderManager().destroyLoader(2);
        packageName = null;
        super.onDestroy();

    }
}
