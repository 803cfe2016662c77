/*
 * Exercises three settings dialogs reached from the tab page: columns, rows and auto-fit, the icon
 * pack chooser, and the tool colour picker. Each test starts MainActivity through TabPage and
 * clicks through the dialogs TabPage finds. It then checks three places: the command broadcast
 * that TabPage.command reads back, the stored preferences or TabOptionStore values, and the drawer
 * that ServiceHolder.listener is running. fresh resets AppHost and empties TabPage.sent before
 * each test, so commands left by an earlier test are not read.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import ace.jun.adapter.ServiceItem;
import ace.jun.ads.AppController;
import ace.jun.ads.TabNames;
import ace.jun.icon.IconPack;
import ace.jun.model.TabItem;
import ace.jun.model.TabOptionConfig;
import ace.jun.model.TabOptionStore;
import ace.jun.service.ServiceHolder;

/** Jobs 10-12: the drawer grid size, the icon style or pack, the tool icon colour. */
@RunWith(RobolectricTestRunner.class)
public class GridIconTest {

    @Before
    public void fresh() {
        // Both the host state and the list of sent commands are cleared, so TabPage.command only
        // sees what this test sends.
        AppHost.reset();
        TabPage.sent.clear();
    }

    @Test
    public void columnsRowsAndAutoFitAreSavedAndSizeTheRunningDrawer() {
        MainActivity activity = TabPage.start();
        // The rows are read before the dialog opens because the expected values below are stated
        // relative to them.
        TabOptionConfig before = new TabOptionStore(activity).getTabOption();
        TabPage.click(TabPage.page(activity), R.id.ib_column);
        Dialog dialog = TabPage.dialog();
        // One press too many: the columns stop at 4.
        for (int i = 0; i < 5; i++) dialog.findViewById(R.id.ib_column_plus).performClick();
        // The label is padded with a space on each side, and the comparison includes both spaces.
        assertEquals(" 4 ", ((TextView) dialog.findViewById(R.id.tv_columns)).getText().toString());
        // One row fewer and auto-fit switched on appear below as before.rows - 1 and 1.
        dialog.findViewById(R.id.ib_row_minus).performClick();
        dialog.findViewById(R.id.sw_autofit).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OPREFRESH extra carries four numbers, and the first is fixed at 6 here. The last
        // three are the columns, rows and auto-fit flag also found in the store. With before.rows
        // = 5 the list would be 6, 4, 4, 1.
        assertEquals(Arrays.asList(6, 4, before.rows - 1, 1), TabPage.command("OPREFRESH").getIntegerArrayListExtra("OPREFRESH"));
        // The store is only read after idling, once the save has run.
        TabPage.idle();
        TabOptionConfig saved = new TabOptionStore(activity).getTabOption();
        assertEquals(Arrays.asList(4, before.rows - 1, 1), Arrays.asList(saved.columns, saved.rows, saved.autoFit));

        // Auto-fit: the running drawer's pager is as many rows high as its fullest page needs.
        int most = 0;
        for (TabItem tab : AppController.getTabs()) if (tab.enabled) most = Math.max(most, tab.getItems().size());
        // Rounds up to whole rows of 4 columns: a fullest page of 9 items needs (9 + 3) / 4 = 3
        // rows.
        final int rows = (most + 3) / 4;
        final int space = activity.getResources().getDimensionPixelSize(R.dimen.service_item_space);
        final int padding = activity.getResources().getDimensionPixelSize(R.dimen.service_grid_padding);
        final ViewPager pager = ServiceHolder.listener.getRootView().findViewById(R.id.vp_grids);
        // The check is passed to settle because the cells and the new pager height only exist
        // after layout.
        TabPage.settle(() -> {
            View cell = ((GridView) pager.getChildAt(0)).getChildAt(0);
            // Each row is an item's height plus the spacing. Items 100 px high with 8 px space
            // over 3 rows and 16 px padding give (100 + 8) * 3 + 16 = 340.
            return cell != null && pager.getLayoutParams().height == (cell.findViewById(R.id.ll_item).getHeight() + space) * rows + padding;
        });
    }

    @Test
    public void anInstalledIconPackIsListedAndApplied() {
        // One pack answers both theme actions, the other only the second.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName pack = new ComponentName("com.example.iconpack", "com.example.iconpack.Themes");
        ComponentName second = new ComponentName("com.example.adwpack", "com.example.adwpack.Themes");
        // Each pack is an activity with intent filters for the theme actions, so the package
        // manager reports it when those actions are queried.
        pm.addActivityIfNotPresent(pack);
        pm.addIntentFilterForActivity(pack, new IntentFilter("com.gau.go.launcherex.theme"));
        pm.addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        pm.addActivityIfNotPresent(second);
        pm.addIntentFilterForActivity(second, new IntentFilter("org.adw.launcher.THEMES"));
        MainActivity activity = TabPage.start();
        Drawable toolIcon = TabPage.tab(2).getItems().get(0).icon;
        TabPage.click(TabPage.page(activity), R.id.ib_iconpack);
        AbsListView packs = (AbsListView) TabPage.dialogWith(R.id.gl_apps).findViewById(R.id.gl_apps);
        // The adapter holds 11 entries, and the two added packs sit at positions 1 and 2 in an
        // order the test does not rely on.
        assertEquals(11, packs.getAdapter().getCount());
        // at is whichever of 1 or 2 holds the pack with both actions, and 3 - at is the other one.
        int at = ((IconPack) packs.getAdapter().getItem(1)).getPackageName().equals("com.example.iconpack") ? 1 : 2;
        assertEquals("com.example.adwpack", ((IconPack) packs.getAdapter().getItem(3 - at)).getPackageName());
        assertEquals("com.example.iconpack", ((IconPack) packs.getAdapter().getItem(at)).getPackageName());
        // Clicking that pack's row must send ICONPACK, save the pack name and give tab 2's first
        // tool a new Drawable.
        packs.performItemClick(packs.getChildAt(at), at, at);
        TabPage.command("ICONPACK");
        assertEquals("com.example.iconpack", activity.getSharedPreferences("icon", Context.MODE_PRIVATE).getString("iconpack", null));
        // assertNotSame compares references, so any reload of the icon passes even if the picture
        // looks alike.
        assertNotSame(toolIcon, TabPage.tab(2).getItems().get(0).icon);

        // The store search for more packs.
        TabPage.click(TabPage.page(activity), R.id.ib_iconpack);
        // The button is looked up from the dialog's decor view, the root that TabPage.click
        // searches.
        TabPage.click(TabPage.dialogWith(R.id.bt_playstore).getWindow().getDecorView(), R.id.bt_playstore);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The query is plain text with a space, not URL encoded.
        assertEquals("market://search?q=icon pack", store.getDataString());
    }

    @Test
    public void toolColourFromThePickerIsSavedAndRecoloursTheTools() {
        MainActivity activity = TabPage.start();
        // Both the controller's tool icon and the running drawer's tool icon are captured first,
        // so the wait below can see each one replaced.
        Drawable toolIcon = AppController.toolItems.get(0).icon;
        final ServiceItem drawerTool = drawerTool();
        final Drawable drawerIcon = drawerTool.icon;
        TabPage.click(TabPage.page(activity), R.id.ib_addtab);
        Dialog tab = TabPage.dialog();
        TabPage.click(tab.getWindow().getDecorView(), R.id.iv_addtools);
        TabPage.click(TabPage.dialog().getWindow().getDecorView(), R.id.fl_iconcolor);
        Dialog picker = TabPage.dialog();
        // A primary swatch and then a shade within it are chosen; their drawing-cache background
        // colours are what the two prefs must hold.
        picker.findViewById(R.id.color6).performClick();
        picker.findViewById(R.id.pick3).performClick();
        int primary = picker.findViewById(R.id.color6).getDrawingCacheBackgroundColor();
        int shade = picker.findViewById(R.id.pick3).getDrawingCacheBackgroundColor();
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until both the controller's and the drawer's tool icons are new objects.
        TabPage.settle(() -> AppController.toolItems.get(0).icon != toolIcon && drawerTool.icon != drawerIcon);
        // toolcolor must hold the shade and toolcolorori the primary; 0 is only the default when a
        // key is unset.
        assertEquals(shade, activity.getSharedPreferences("icon", Context.MODE_PRIVATE).getInt("toolcolor", 0));
        assertEquals(primary, activity.getSharedPreferences("icon", Context.MODE_PRIVATE).getInt("toolcolorori", 0));
    }

    /** The first tool on the running drawer's pages, the last of which is turned to. */
    private static ServiceItem drawerTool() {
        ViewPager pager = ServiceHolder.listener.getRootView().findViewById(R.id.vp_grids);
        // After idling, the pager's children are the pages it laid out around the last one, and
        // only those are searched.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TabPage.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Adapter items = ((GridView) pager.getChildAt(i)).getAdapter();
            for (int j = 0; j < items.getCount(); j++) {
                // Returns the first item whose type equals TabNames.TOOL, searching page by page
                // and then by grid position.
                if (TabNames.TOOL.equals(((ServiceItem) items.getItem(j)).type)) return (ServiceItem) items.getItem(j);
            }
        }
        // Fails the test instead of returning null when no laid-out page holds a tool.
        throw new AssertionError("no tool in the drawer");
    }
}
