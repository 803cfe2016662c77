/*
 * Checks that the three config stores and the tab and shortcut tables keep their data across a
 * save and a reload, under Robolectric. The first test writes a distinct number into most public
 * int fields of the area, activator and tab-option configs. It saves all three and compares every
 * public field with what a new ConfigManager loads. The second test inserts, reads back and
 * updates rows whose names hold quotes and semicolons, and checks that shortcuts come back sorted
 * by their order field.
 */
package ace.jun.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ace.jun.ads.AppController;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.Utils;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /** Gives every int field its own value, saves through ConfigManager, and reads it back from a new one. */
    @Test
    public void configManagerSavesAndLoadsEveryColumnOfTheThreeStores() throws Exception {
        // AppController.mainActivity is set before any ConfigManager is built. The activity is
        // only created here, never started.
        AppController.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager config = new ConfigManager(context);
        // Defaults are written before loading. The next two asserts check that this stored the
        // reboot flag as true and the grey tool colour under the icon preferences.
        config.initDefaults();
        config.loadAll();
        assertTrue(Utils.getBooleanPref(context, "reboot"));
        assertEquals(context.getResources().getColor(R.color.color_grey100), Utils.getIntPref(context, "icon", "toolcolor", 0));
        Object[] saved = {config.getAreaConfig(), config.getActivatorConfig(), config.getTabOptionConfig()};
        // Values start at 100 and rise by one for each field, so no two fields share a value. A
        // column swapped between save and load then fails with that field's name.
        int value = 100;
        for (Object o : saved) {
            for (Field f : o.getClass().getFields()) {
                // Mode and the custom-Y fields keep their defaults. The comparison below still
                // covers them, so they must come back unchanged too.
                if (f.getType() == int.class && !f.getName().equals("mode") && !f.getName().contains("CustomY") && !f.getName().equals("customY")) {
                    f.setInt(o, value++);
                }
            }
        }
        config.saveArea();
        config.saveActivator();
        config.saveTabOptions();

        // A second manager with its own defaults and load shows that the values came from storage,
        // not from the objects the first manager still holds.
        ConfigManager reloaded = new ConfigManager(context);
        reloaded.initDefaults();
        reloaded.loadAll();
        Object[] loaded = {reloaded.getAreaConfig(), reloaded.getActivatorConfig(), reloaded.getTabOptionConfig()};
        for (int i = 0; i < saved.length; i++) {
            for (Field f : saved[i].getClass().getFields()) {
                // The field name is the failure message. Reflection boxes the ints, so the values
                // are compared as Integer objects, and non-int fields are compared as well.
                assertEquals(f.getName(), f.get(saved[i]), f.get(loaded[i]));
            }
        }
    }

    @Test
    public void tabsAndShortcutsKeepQuotesAndSemicolonsInNames() {
        Context context = RuntimeEnvironment.getApplication();
        TabTable tabs = new TabTable(context);
        TabItem tab = new TabItem();
        tab.tabId = "mytab";
        tab.name = "Bob's \"best\"; tab";
        tab.iconPack = "none";
        tab.enabled = true;
        tab.order = 2;
        tab.textColor = 5;
        tab.backColor = 6;
        tabs.insertTab(tab);
        // This is the only tab inserted, so it is the first one returned.
        TabItem back = tabs.getAllTabs().get(0);
        assertEquals("Bob's \"best\"; tab", back.name);
        assertEquals("mytab", back.tabId);
        assertEquals(6, back.backColor);
        back.name = "Renamed; 'x'";
        // The update is keyed by getGrid(), and the tab is fetched back by the same key.
        tabs.updateTab(back, back.getGrid());
        assertEquals("Renamed; 'x'", tabs.getTab(back.getGrid()).name);

        ShortcutTable table = new ShortcutTable(context, "mytab");
        // Order 2 is inserted before order 1, so a read that returned insertion order would fail
        // the asserts below. Here index 0 must be the item with order 1.
        for (int order : new int[] {2, 1}) {
            ShortcutItem item = new ShortcutItem();
            item.name = "It's #" + order + ";";
            item.packageName = "com.example.app" + order;
            item.activityName = "com.example.Main";
            item.type = "app";
            item.iconRaw = "icon";
            item.originalIcon = "original";
            item.order = order;
            table.insertItem(item);
        }
        ArrayList<ShortcutItem> items = table.getAllItems();
        assertEquals("It's #1;", items.get(0).name);
        assertEquals("com.example.app2", items.get(1).packageName);
        items.get(0).name = "Moved \"one\"";
        // Raising its order to 3 moves the renamed item behind the one with order 2, so it is read
        // back at index 1.
        items.get(0).order = 3;
        table.updateItem(items.get(0));
        items = table.getAllItems();
        assertEquals("Moved \"one\"", items.get(1).name);
        // activityName was never touched, and it must survive the update.
        assertNotNull(items.get(1).activityName);
    }
}
