/*
 * Turns off the googleapps tab with its switch, rebinds a recycled holder onto the default (ad)
 * entry, and drags the first real tab one row down by its handle. After the switch it expects a
 * TAB command carrying the tab's grid and the stored enabled flag false. After the drag it expects
 * an ORDER command, the in-memory list and the stored order to match the new place, and the
 * rebound holder to hide its tab layout.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ace.jun.ads.AppController;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;

/** A tab's switch, and dragging a tab by its handle into a new place. */
@RunWith(RobolectricTestRunner.class)
public class TabListTest {

    @Test
    public void switchAndHandleDragSaveTheTabsAndTellTheDrawer() {
        MainActivity activity = TabPage.start();
        TabItem google = TabPage.tab(1);
        // tab(1) and row(activity, 1) skip the default entry, so both refer to the same real tab.
        TabPage.row(activity, 1).findViewById(R.id.sw_enable).performClick();
        // The switch sends a TAB extra holding the grid of the tab that changed.
        assertEquals(google.getGrid(), TabPage.command("TAB").getIntExtra("TAB", 0));
        assertFalse(new TabTable(activity).getTab(google.getGrid()).enabled);

        // A holder that showed a tab is bound to the ad slot while the ad shows in another row.
        RecyclerView.Adapter adapter = TabPage.tabs(activity).getAdapter();
        // Walks to the first default entry, which is where the ad slot is shown.
        int ad = 0;
        while (!AppController.getTabs().get(ad).isDefault()) ad++;
        // The ad container must already sit in some other row before the holder is rebound.
        assertNotNull(AppController.firstAdContainer.getParent());
        int shown = AppController.getTabs().indexOf(google);
        // Binds the holder to a tab first and then to the ad position. Its tab layout must then be
        // GONE even though it showed a tab before.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(TabPage.tabs(activity), adapter.getItemViewType(shown));
        adapter.bindViewHolder(holder, shown);
        adapter.bindViewHolder(holder, ad);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ll_tabcontainer).getVisibility());

        // The finger goes down near the handle's left edge and drags the first tab past the next row.
        RecyclerView list = TabPage.tabs(activity);
        TabItem drawer = TabPage.tab(0);
        int from = AppController.getTabs().indexOf(drawer);
        View row = TabPage.row(activity, 0);
        View next = list.findViewHolderForAdapterPosition(from + 1).itemView;
        View handle = row.findViewById(R.id.ib_move);
        // Two pixels inside the handle's top-left corner, converted to list coordinates by adding
        // the row's offset.
        float x = row.getLeft() + handle.getLeft() + 2;
        float y = row.getTop() + handle.getTop() + 2;
        // Moves down by the gap between the two rows' bottoms plus 2 px, so the finger passes the
        // next row. The hold is 0 ms, so the drag starts from the handle without a long press.
        TabPage.drag(list, x, y, x, y + next.getBottom() - row.getBottom() + 2, 0);
        // Waits until an ORDER command has been sent, so the list has been reordered before it is
        // read.
        TabPage.command("ORDER");
        assertEquals(from + 1, AppController.getTabs().indexOf(drawer));
        TabPage.idle();
        // The stored order is one more than the new list index: a tab moved to index from + 1 is
        // saved with order from + 2.
        assertEquals(from + 2, new TabTable(activity).getTab(drawer.getGrid()).order);
    }
}
