/*
 * Adds a tab named with an apostrophe, double quotes and a semicolon, then checks that the name is
 * stored and shown exactly as typed. It renames that tab and expects a GRID command to the drawer,
 * then deletes the tools tab and expects a DEL command, removal of its table row and its database
 * file, and its removal from AppController's list.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ace.jun.ads.AppController;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;

/** Add a tab, rename it, delete a tab with its database. */
@RunWith(RobolectricTestRunner.class)
public class TabEditTest {

    @Test
    public void addRenameAndDeleteTabs() {
        final MainActivity activity = TabPage.start();
        TabPage.click(TabPage.page(activity), R.id.ib_addtab);
        Dialog add = TabPage.dialog();
        ((EditText) add.findViewById(R.id.et_name)).setText("Mom's \"games\";");
        ((AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // TabPage.start installs 4 apps and the table then holds 3 tabs. After the add,
        // AppController's list has 5 entries while the table has 4, because the list also holds
        // one default entry.
        TabPage.settle(() -> AppController.getTabs().size() == 5);
        // tab(3) counts only non-default entries, so it is the fourth real tab, the one just
        // added.
        TabItem work = TabPage.tab(3);
        assertEquals("Mom's \"games\";", new TabTable(activity).getTab(work.getGrid()).name);
        assertEquals(4, new TabTable(activity).getAllTabs().size());

        // Opens the settings dialog from the new tab's own row.
        TabPage.click(TabPage.row(activity, 3), R.id.ib_set);
        Dialog edit = TabPage.dialog();
        // The list and the dialog show the name as it was typed.
        assertEquals("Mom's \"games\";", work.name);
        assertEquals("Mom's \"games\";", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Play");
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename is announced to the drawer service by an intent whose GRID extra is the tab's
        // grid.
        assertEquals(work.getGrid(), TabPage.command("GRID").getIntExtra("GRID", 0));
        assertEquals("Play", new TabTable(activity).getTab(work.getGrid()).name);

        TabItem tools = TabPage.tab(2);
        // Makes sure the database file exists first, so the check after deletion shows that
        // deleting removed it.
        assertTrue(activity.getDatabasePath("tools").exists());
        TabPage.click(TabPage.row(activity, 2), R.id.ib_del);
        ((AlertDialog) TabPage.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is sent as a DEL extra carrying the deleted tab's grid.
        assertEquals(tools.getGrid(), TabPage.command("DEL").getIntExtra("DEL", 0));
        assertNull(new TabTable(activity).getTab(tools.getGrid()));
        assertFalse(activity.getDatabasePath("tools").exists());
        assertFalse(AppController.getTabs().contains(tools));
    }
}
