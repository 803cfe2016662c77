/*
 * Builds tab contents through the add-tab and edit dialogs and checks what ShortcutTable stores
 * afterwards. newTab opens the dialog, and the app chooser, tool list and system shortcut picker
 * each add rows to its RecyclerView, which shown counts. save then names the tab, confirms it,
 * waits for the GRID command and reads the new tab's items back from its table. The last test
 * edits the existing tab 2 instead, dragging and removing items before checking their saved order.
 * Adapter changes can land late, so counts are awaited through TabPage.settle rather than asserted
 * at once.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import ace.jun.ads.AppController;
import ace.jun.ads.AppList;
import ace.jun.ads.TabNames;
import ace.jun.model.ShortcutItem;
import ace.jun.model.ShortcutTable;
import ace.jun.model.TabItem;

/** Jobs 6-9: apps, tools and launcher shortcuts added to a tab; its items reordered and removed by drag. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    @Before
    public void fresh() {
        // Clearing TabPage.sent keeps command lookups limited to this test's own broadcasts.
        AppHost.reset();
        TabPage.sent.clear();
    }

    /** Opens the add-tab dialog. */
    private static Dialog newTab(MainActivity activity) {
        TabPage.click(TabPage.page(activity), R.id.ib_addtab);
        return TabPage.dialog();
    }

    /** Saves the tab under the name and returns its stored items. */
    private static List<ShortcutItem> save(Dialog tab, String name) {
        ((EditText) tab.findViewById(R.id.et_name)).setText(name);
        ((AlertDialog) tab).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for GRID makes the reads below follow the save, and the new tab is expected at
        // index 3.
        TabPage.command("GRID");
        TabItem saved = TabPage.tab(3);
        assertEquals(name, saved.name);
        // Items come from the table keyed by the tab's tabId, not from the tab held in memory.
        return new ShortcutTable(AppController.mainActivity, saved.tabId).getAllItems();
    }

    private static int shown(Dialog tab) {
        // The number of items the dialog currently lists, which the settle checks wait on.
        return ((RecyclerView) tab.findViewById(R.id.rv_items)).getAdapter().getItemCount();
    }

    private static void pick(AbsListView list, int position) {
        // performItemClick needs the visible child, so the first visible position is subtracted:
        // position 2 with first visible 0 uses child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void appsChooserAddsCheckedAppsAndRemovesUnchecked() {
        MainActivity activity = TabPage.start();
        // An app installed after the start: the chooser loads the list again, each app once.
        ComponentName added = new ComponentName("com.example.late", "com.example.late.Main");
        // The app is registered after start, so the count below only matches if the chooser
        // queries the package manager again.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(added);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(added, filter);
        final Dialog tab = newTab(activity);
        TabPage.click(tab.findViewById(R.id.iv_addapp).getRootView(), R.id.iv_addapp);
        AbsListView apps = (AbsListView) TabPage.dialogWith(R.id.gl_apps).findViewById(R.id.gl_apps);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The chooser lists exactly as many rows as launcher activities, one per app.
        assertEquals(activity.getPackageManager().queryIntentActivities(launcher, 0).size(), apps.getAdapter().getCount());

        pick(apps, 0);
        TabPage.settle(() -> shown(tab) == 1);
        // The checked row, bound to another app and back, shows each app's state at once.
        View row = apps.getChildAt(0);
        // Rebinding the same row view to position 1 and back checks that the check mark follows
        // the data, not the recycled view.
        apps.getAdapter().getView(1, row, apps);
        assertEquals(View.GONE, row.findViewById(R.id.iv_choose).getVisibility());
        apps.getAdapter().getView(0, row, apps);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_choose).getVisibility());
        pick(apps, 2);
        TabPage.settle(() -> shown(tab) == 2);
        // Picking app 0 again unchecks it, and the count drops to 1 immediately, without settle.
        pick(apps, 0);
        assertEquals(1, shown(tab));
        ((AlertDialog) TabPage.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only app 2 is still checked, so the single saved item must be the app at index 2 of
        // AppList.
        List<ShortcutItem> items = save(tab, "Apps");
        assertEquals(1, items.size());
        assertEquals(AppList.getInstance(activity).getItems().get(2).activityName, items.get(0).activityName);
        assertEquals(TabNames.APP, items.get(0).type);
    }

    @Test
    public void toolChooserAddsTools() {
        MainActivity activity = TabPage.start();
        final Dialog tab = newTab(activity);
        // Tools 0 and 3 are added in turn; after the first the dialog shows one item, after the
        // second two.
        for (int tool : new int[] {0, 3}) {
            TabPage.click(tab.findViewById(R.id.iv_addtools).getRootView(), R.id.iv_addtools);
            pick((AbsListView) TabPage.dialog().findViewById(R.id.lv_tools), tool);
            final int count = tool == 0 ? 1 : 2;
            // count is a separate final local because the lambda can only capture final values.
            TabPage.settle(() -> shown(tab) == count);
        }
        // The first tool is dragged past the second: the tab keeps the order shown.
        RecyclerView grid = (RecyclerView) tab.findViewById(R.id.rv_items);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // The drag goes from the first item's centre to three quarters of the way across the
        // second, and the 800 ms hold is what starts it.
        TabPage.drag(grid, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f,
                second.getLeft() + second.getWidth() * 0.75f, second.getTop() + second.getHeight() / 2f, 800);
        List<ShortcutItem> items = save(tab, "Tools 2");
        // After the swap tool 3 comes first; a tool's activityName is stored in the item's
        // packageName.
        assertEquals(AppController.toolItems.get(3).activityName, items.get(0).packageName);
        assertEquals(AppController.toolItems.get(0).activityName, items.get(1).packageName);
        assertEquals(TabNames.TOOL, items.get(1).type);
        // order counts from 1, so the second item has order 2.
        assertEquals(2, items.get(1).order);
    }

    @Test
    public void launcherShortcutsComeBackThroughTheSystemPicker() throws Exception {
        MainActivity activity = TabPage.start();
        final Dialog tab = newTab(activity);
        ShadowActivity shadow = shadowOf(activity);
        // A shortcut whose target app has a label ("App 1: Inbox: Mom's"), then one without ("Home").
        String[] names = {"Inbox: Mom's", "Home"};
        Intent[] targets = {new Intent().setComponent(new ComponentName("com.example.app1", "com.example.app1.Main")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"))};
        for (int i = 0; i < 2; i++) {
            TabPage.click(tab.findViewById(R.id.iv_addshortcuts).getRootView(), R.id.iv_addshortcuts);
            // Each round starts with a pick request, code 1000, for ACTION_PICK_ACTIVITY.
            // Answering with a CREATE_SHORTCUT component leads to a second request, code 1002,
            // whose result carries the target intent, the name and the icon.
            ShadowActivity.IntentForResult pickRequest = shadow.getNextStartedActivityForResult();
            assertEquals(1000, pickRequest.requestCode);
            assertEquals(Intent.ACTION_PICK_ACTIVITY, pickRequest.intent.getAction());
            shadow.receiveResult(pickRequest.intent, Activity.RESULT_OK,
                    new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName("com.example.app2", "com.example.app2.Main")));
            ShadowActivity.IntentForResult create = shadow.getNextStartedActivityForResult();
            assertEquals(1002, create.requestCode);
            Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, targets[i])
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, names[i])
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
            shadow.receiveResult(create.intent, Activity.RESULT_OK, result);
            // After round i the dialog must list i + 1 items; count is copied to a final for the
            // lambda.
            final int count = i + 1;
            TabPage.settle(() -> shown(tab) == count);
        }
        // A static shortcut (1001) comes as the chosen activity itself, named by its label.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().setComponent(new ComponentName("com.example.app2", "com.example.app2.Main")));
        // The static shortcut becomes the third item.
        TabPage.settle(() -> shown(tab) == 3);
        // A cancelled picker adds nothing.
        activity.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        // The cancelled result left the count at three.
        List<ShortcutItem> items = save(tab, "Links");
        assertEquals(3, items.size());
        assertEquals("Inbox: Mom's", items.get(0).name);
        assertEquals("Inbox: Mom's", TabPage.tab(3).getItems().get(0).name);
        assertEquals("Home", items.get(1).name);
        assertEquals(TabNames.SHORTCUTS, items.get(2).type);
        // The whole target intent is kept as a URI string in packageName, so parsing it gives back
        // the http data.
        assertEquals("http://example.com", Intent.parseUri(items.get(1).packageName, 0).getDataString());
    }

    @Test
    public void dragAndRemoveReorderTheItemsOfATab() {
        MainActivity activity = TabPage.start();
        // Tab 2's item ids are kept in their shown order to compare with the saved order.
        TabItem tools = TabPage.tab(2);
        List<Integer> ids = new ArrayList<>();
        for (ShortcutItem item : tools.getItems()) ids.add(item.getId());
        TabPage.click(TabPage.row(activity, 2), R.id.ib_set);
        Dialog edit = TabPage.dialog();
        RecyclerView grid = (RecyclerView) edit.findViewById(R.id.rv_items);
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        // Held for the long-press time, then moved a little past the third item.
        TabPage.drag(grid, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f,
                third.getLeft() + third.getWidth() * 0.75f, third.getTop() + third.getHeight() / 2f, 800);
        // Dragging A past C turns A B C D into B C A D. Removing position 0 leaves C A D, which
        // are the ids checked below.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_remove).performClick();
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The GRID command carries the tab's grid value unchanged by the edit.
        assertEquals(tools.getGrid(), TabPage.command("GRID").getIntExtra("GRID", 0));
        TabPage.idle();
        // The idle lets the save finish before the table named tools is read.
        List<ShortcutItem> saved = new ShortcutTable(activity, "tools").getAllItems();
        // One item fewer than before the edit.
        assertEquals(ids.size() - 1, saved.size());
        assertEquals(ids.get(2), (Integer) saved.get(0).getId());
        assertEquals(ids.get(0), (Integer) saved.get(1).getId());
        assertEquals(ids.get(3), (Integer) saved.get(2).getId());
        // order counts from 1 after the save.
        assertEquals(1, saved.get(0).order);
    }
}
