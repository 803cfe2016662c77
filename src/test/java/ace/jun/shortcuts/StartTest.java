/*
 * Starts the app with 12 installed apps and checks the state left by the first launch. The tab
 * table holds drawer, googleapps and tools in that order, the drawer table is seeded with exactly
 * 10 shortcuts and tools with more than 10. The pager also offers three pages, and ServiceDrawer
 * is among the services AppHost has running.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ace.jun.model.ShortcutTable;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;
import ace.jun.service.ServiceDrawer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSeedsTheDatabasesShowsThreeTabsAndStartsTheDrawer() {
        AppHost.installApps(12);
        MainActivity activity = AppHost.start();

        List<String> tabIds = new ArrayList<>();
        for (TabItem tab : new TabTable(activity).getAllTabs()) {
            tabIds.add(tab.tabId);
        }
        // The ids are compared as one joined string, so both the order and the count of tabs are
        // checked.
        assertEquals("[drawer, googleapps, tools]", tabIds.toString());
        assertEquals(10, new ShortcutTable(activity, "drawer").getAllItems().size());
        assertTrue(new ShortcutTable(activity, "tools").getAllItems().size() > 10);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
        assertTrue(AppHost.services.containsKey(ServiceDrawer.class.getName()));
    }
}
