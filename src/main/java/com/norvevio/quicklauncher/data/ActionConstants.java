/*
 * Keeps the ordered action list as one JSON array string under a single preference key. Each load
 * reads and parses it into a new list, and each save rewrites the whole array, so callers can edit
 * their copy freely and persist it in one step.
 */
package com.norvevio.quicklauncher.data;

import android.content.Context;

import com.norvevio.quicklauncher.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen actions, saved in order as their serialized ShortcutInfo strings.
 */
public class ActionConstants {
    /** Joins a ShortcutInfo's fields; found in no package or class name and no Base64 text. */
    public static final String SEPARATOR = "#";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_PROVIDER = "provider";

    private static final String KEY_ACTIONS = "key_actions";

    private Context context;

    public ActionConstants(Context context) {
        this.context = context;
    }

    public ArrayList<String> loadActions() {
        ArrayList<String> actions = new ArrayList<>();
        try {
            // A missing key parses as "[]", so the first run gives an empty list; stored text that
            // is not a JSON array is printed and yields an empty list.
            JSONArray array = new JSONArray(PreferenceUtils.getString(context, KEY_ACTIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                actions.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actions;
    }

    public void saveActions(List<String> actions) {
        // Replaces the stored array outright; order and any duplicates are kept exactly as given.
        PreferenceUtils.putString(context, KEY_ACTIONS, new JSONArray(actions).toString());
    }
}
