package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ace.jun.ads.AppController;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;

/** Job 4: a tab's switch, and dragging a tab by its handle into a new place. */
@RunWith(RobolectricTestRunner.class)
public class TabListTest {

    @Test
    public void switchAndHandleDragSaveTheTabsAndTellTheDrawer() {
        MainActivity activity = TabPage.start();
        TabItem google = TabPage.tab(1);
        TabPage.row(activity, 1).findViewById(R.id.sw_enable).performClick();
        assertEquals(google.getGrid(), TabPage.command("TAB").getIntExtra("TAB", 0));
        assertFalse(new TabTable(activity).getTab(google.getGrid()).enabled);

        // The finger goes down near the handle's left edge and drags the last tab to the top.
        RecyclerView list = TabPage.tabs(activity);
        TabItem tools = TabPage.tab(2);
        View row = TabPage.row(activity, 2);
        View handle = row.findViewById(R.id.ib_move);
        float x = row.getLeft() + handle.getLeft() + 2;
        float y = row.getTop() + handle.getTop() + 2;
        TabPage.drag(list, x, y, x, y + 2 - row.getTop(), 0);
        TabPage.command("ORDER");
        assertEquals(tools, AppController.getTabs().get(0));
        TabPage.idle();
        assertEquals(1, new TabTable(activity).getTab(tools.getGrid()).order);
    }
}
