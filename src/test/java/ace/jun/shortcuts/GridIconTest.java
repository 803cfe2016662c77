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
import android.support.v7.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ace.jun.ads.AppController;
import ace.jun.icon.IconPack;
import ace.jun.model.TabOptionConfig;
import ace.jun.model.TabOptionStore;

/** Jobs 10-12: the drawer grid size, the icon style or pack, the tool icon colour. */
@RunWith(RobolectricTestRunner.class)
public class GridIconTest {

    @Before
    public void fresh() {
        AppHost.reset();
        TabPage.sent.clear();
    }

    @Test
    public void columnsRowsAndAutoFitAreSavedAndSent() {
        MainActivity activity = TabPage.start();
        TabOptionConfig before = new TabOptionStore(activity).getTabOption();
        TabPage.click(TabPage.page(activity), R.id.ib_column);
        Dialog dialog = TabPage.dialog();
        // One press too many: the columns stop at 4.
        for (int i = 0; i < 5; i++) dialog.findViewById(R.id.ib_column_plus).performClick();
        assertEquals(" 4 ", ((TextView) dialog.findViewById(R.id.tv_columns)).getText().toString());
        dialog.findViewById(R.id.ib_column_minus).performClick();
        dialog.findViewById(R.id.ib_row_plus).performClick();
        dialog.findViewById(R.id.sw_autofit).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int autoFit = before.autoFit == 1 ? 0 : 1;
        assertEquals(Arrays.asList(6, 3, before.rows + 1, autoFit), TabPage.command("OPREFRESH").getIntegerArrayListExtra("OPREFRESH"));
        TabPage.idle();
        TabOptionConfig saved = new TabOptionStore(activity).getTabOption();
        assertEquals(Arrays.asList(3, before.rows + 1, autoFit), Arrays.asList(saved.columns, saved.rows, saved.autoFit));
    }

    @Test
    public void anInstalledIconPackIsListedAndApplied() {
        ComponentName pack = new ComponentName("com.example.iconpack", "com.example.iconpack.Themes");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(pack);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(pack, new IntentFilter("com.gau.go.launcherex.theme"));
        MainActivity activity = TabPage.start();
        Drawable toolIcon = TabPage.tab(2).getItems().get(0).icon;
        TabPage.click(TabPage.page(activity), R.id.ib_iconpack);
        AbsListView packs = (AbsListView) TabPage.dialogWith(R.id.gl_apps).findViewById(R.id.gl_apps);
        assertEquals(10, packs.getAdapter().getCount());
        assertEquals("com.example.iconpack", ((IconPack) packs.getAdapter().getItem(1)).getPackageName());
        packs.performItemClick(packs.getChildAt(1), 1, 1);
        TabPage.command("ICONPACK");
        assertEquals("com.example.iconpack", activity.getSharedPreferences("icon", Context.MODE_PRIVATE).getString("iconpack", null));
        assertNotSame(toolIcon, TabPage.tab(2).getItems().get(0).icon);

        // The store search for more packs.
        TabPage.click(TabPage.page(activity), R.id.ib_iconpack);
        TabPage.click(TabPage.dialogWith(R.id.bt_playstore).getWindow().getDecorView(), R.id.bt_playstore);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=icon pack", store.getDataString());
    }

    @Test
    public void toolColourFromThePickerIsSavedAndRecoloursTheTools() {
        MainActivity activity = TabPage.start();
        Drawable toolIcon = AppController.toolItems.get(0).icon;
        TabPage.click(TabPage.page(activity), R.id.ib_addtab);
        Dialog tab = TabPage.dialog();
        TabPage.click(tab.getWindow().getDecorView(), R.id.iv_addtools);
        TabPage.click(TabPage.dialog().getWindow().getDecorView(), R.id.fl_iconcolor);
        Dialog picker = TabPage.dialog();
        picker.findViewById(R.id.color6).performClick();
        picker.findViewById(R.id.pick3).performClick();
        int primary = picker.findViewById(R.id.color6).getDrawingCacheBackgroundColor();
        int shade = picker.findViewById(R.id.pick3).getDrawingCacheBackgroundColor();
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabPage.settle(() -> AppController.toolItems.get(0).icon != toolIcon);
        assertEquals(shade, activity.getSharedPreferences("icon", Context.MODE_PRIVATE).getInt("toolcolor", 0));
        assertEquals(primary, activity.getSharedPreferences("icon", Context.MODE_PRIVATE).getInt("toolcolorori", 0));
    }
}
