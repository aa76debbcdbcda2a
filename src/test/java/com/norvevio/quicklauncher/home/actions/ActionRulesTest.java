/*
 * Checks the rules behind the action list: how a saved entry string is split into fields and
 * compared, which item kind each type gives, the cap of 15 chosen actions and how the trailing
 * empty slot behaves. The tests drive ActionSettingsActivity directly or through the helpers of
 * ActionSettingsActivityTest, and read both the preview adapter and the list ActionConstants
 * saves, so screen and storage are checked against each other.
 */
package com.norvevio.quicklauncher.home.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.norvevio.quicklauncher.data.ActionConstants;
import com.norvevio.quicklauncher.home.actions.fragment.ActivityFragment;
import com.norvevio.quicklauncher.shortcut.LauncherItem;
import com.norvevio.quicklauncher.shortcut.ShortcutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActionRulesTest {

    /**
     * Type 0 entry named like the ones installApp creates, so it equals an app picked from the
     * grid; onItemAction adds it when absent and removes it when already chosen.
     */
    private static AppInfo app(int i) {
        return new AppInfo(0, "com.app" + i, "com.app" + i + ".Main", ActionConstants.TYPE_ACTIVITY, null, "App " + i, null);
    }

    /**
     * A fresh ActionConstants reads what was saved, not what the screen holds.
     */
    private static int savedCount() {
        return new ActionConstants(RuntimeEnvironment.getApplication()).loadActions().size();
    }

    /**
     * Reads the adapter item rather than the row view, so empty slots can be checked too.
     */
    private static LauncherItem row(ActionSettingsActivity activity, int position) {
        return (LauncherItem) ActionSettingsActivityTest.preview(activity).getAdapter().getItem(position);
    }

    @Test
    public void shortcutInfoParsesSerializesAndCompares() throws Exception {
        ShortcutInfo app = new ShortcutInfo(0, "com.a", "com.a.Main", "activity", null);
        // Fields are joined with '#', and a null extras field is written as the text null, which
        // parses back as the string "null".
        assertEquals("0#com.a#com.a.Main#activity#null", app.serialize());
        ShortcutInfo parsed = new ShortcutInfo(app.serialize());
        assertEquals(Arrays.asList("com.a", "com.a.Main", "activity", "null"),
                Arrays.asList(parsed.packageName, parsed.className, parsed.componentType, parsed.encodedExtras));
        assertEquals(app, parsed);
        // A bad type or a wrong field count leaves the entry empty, and an empty entry loads nothing.
        assertNull(new ShortcutInfo("x#com.a#com.a.Main#activity#null").packageName);
        assertNull(new ShortcutInfo("0#com.a#com.a.Main").packageName);
        // loadDetails returns false for such an entry, so it is not loaded.
        assertFalse(new ShortcutInfo("0#com.a#com.a.Main").loadDetails(RuntimeEnvironment.getApplication()));

        // Components match by package and class, shortcuts by their extras, never across types.
        assertEquals(app, new ShortcutInfo(0, "com.a", "com.a.Main", "service", "x"));
        assertFalse(app.equals(new ShortcutInfo(0, "com.a", "com.a.Other", "activity", null)));
        assertFalse(app.equals(new ShortcutInfo(2, "com.a", "com.a.Main", "activity", null)));
        assertEquals(new ShortcutInfo(2, null, null, null, "QUJD"), new ShortcutInfo(2, "p", "c", null, "QUJD"));
        assertFalse(new ShortcutInfo(2, null, null, null, "QUJD").equals(new ShortcutInfo(2, null, null, null, "REVG")));
    }

    @Test
    public void launcherItemKindFollowsType() {
        // The leading type field sets the kind: 0 gives 3, 1 gives 4, 2 gives 5, and an unknown
        // type such as 7 gives 0.
        assertEquals(3, new LauncherItem("0#p#c#activity#null", true).itemKind);
        assertEquals(4, new LauncherItem("1#p#c#activity#null", true).itemKind);
        assertEquals(5, new LauncherItem("2#null#null#null#QUJD", true).itemKind);
        assertEquals(0, new LauncherItem("7#p#c#activity#null", true).itemKind);
        assertTrue(LauncherItem.createEmptySlot().isEmptySlot());
    }

    @Test
    public void fifteenFillTheListAndTheSixteenthIsRefused() throws Exception {
        // Sixteen apps leave one still in the grid after fifteen picks, for the refused tap.
        for (int i = 0; i < 16; i++) {
            ActionSettingsActivityTest.installApp("com.app" + i, "App " + i);
        }
        ActionSettingsActivity activity = ActionSettingsActivityTest.open();
        ListAdapter preview = ActionSettingsActivityTest.preview(activity).getAdapter();
        // Each pick leaves the app grid, so the first cell is always a new app.
        AbsListView grid = ActionSettingsActivityTest.grid(activity, ActivityFragment.class);
        for (int i = 0; i < 15; i++) {
            grid.getChildAt(0).performClick();
            // Idling between clicks lets each pick's queued work run before the first cell is
            // clicked again.
            ActionSettingsActivityTest.idle();
        }
        // The placeholder slot is gone once the list is full.
        assertEquals(15, preview.getCount());
        assertEquals(3, row(activity, 14).itemKind);
        assertEquals(15, savedCount());

        grid.getChildAt(0).performClick();
        assertEquals("You can choose at most 15 actions", ShadowToast.getTextOfLatestToast());
        assertEquals(15, preview.getCount());
        assertEquals(15, savedCount());

        // Taking one out of the full list brings the free slot back at the end.
        activity.onItemAction(app(3), null);
        // Still 15 rows: fourteen apps plus the returned empty slot.
        assertEquals(15, preview.getCount());
        assertTrue(row(activity, 14).isEmptySlot());
        assertEquals(14, savedCount());
    }

    @Test
    public void placeholderIsNeitherLiftedNorReplaced() {
        // Built without waiting for the grids, because items are added through onItemAction rather
        // than taps.
        ActionSettingsActivity activity = Robolectric.buildActivity(ActionSettingsActivity.class).setup().get();
        activity.onItemAction(app(1), null);
        activity.onItemAction(app(2), null);
        ActionSettingsActivityTest.idle();

        // Rows are app1, app2 and the slot at 2; dropping row 1 on the slot and then dragging the
        // slot onto row 0 must both leave the order as it was.
        ActionSettingsActivityTest.drag(ActionSettingsActivityTest.preview(activity), 1, 2);
        ActionSettingsActivityTest.drag(ActionSettingsActivityTest.preview(activity), 2, 0);
        assertEquals("com.app1", row(activity, 0).packageName);
        assertEquals("com.app2", row(activity, 1).packageName);
        assertTrue(row(activity, 2).isEmptySlot());
    }
}
