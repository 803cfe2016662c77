/*
 * Runs a settings screen for drawer tabs and the shortcut items in each tab. It shows the tabs in
 * a draggable vertical list and opens dialogs to add or edit a tab and fill it with apps, picked
 * shortcuts and tools. It also offers column and row counts, a tool icon color and an icon pack.
 * load() first fetches shared state from AppController on a worker thread, then binds the views on
 * the UI thread, so most other methods rely on initData having run. The add and edit dialogs point
 * the shared fields items and tabItemDb at one tab; the add paths then insert rows off the UI
 * thread and append to items on it. Changes are stored through TabTable and ShortcutTable and sent
 * to the running ServiceDrawer by intents with extras such as "ORDER", "GRID", "TAB", "ICONPACK",
 * "DEL" and "OPREFRESH".
 */
package app.options.view;

import ace.jun.adapter.AppAdapter;
import ace.jun.adapter.IconPackAdapter;
import ace.jun.adapter.ItemSetAdapter;
import ace.jun.adapter.TabListAdapter;
import ace.jun.adapter.ToolItemAdapter;
import ace.jun.ads.AppController;
import ace.jun.ads.AppItem;
import ace.jun.ads.AppList;
import ace.jun.ads.TabNames;
import ace.jun.colorpicker.ColorPickerDialog;
import ace.jun.model.ConfigManager;
import ace.jun.model.ShortcutItem;
import ace.jun.model.ShortcutTable;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;
import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceProgress;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.ShortcutIcons;
import ace.jun.tool.ShortcutPicker;
import ace.jun.tool.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the views, adapters and data of the tab settings screen. Many methods share mutable
 * fields, so the order in which dialogs open decides which tab those fields refer to.
 */
public class TabSetView {

      /**
       * Items of the tab currently being added or edited. showAddTabDialog and editTab set it to
       * that tab's own list from getItems(), so adding to it fills the TabItem itself. Until one
       * of them runs, it is the empty list made in initData.
       */
      private ArrayList<ShortcutItem> items;
      /**
       * Tab list taken from AppController in initData. tabAdapter, applyOrder, applyIconPack,
       * rebuildIcons and deleteTab all work on this same list object.
       */
      private List<TabItem> tabs;
      private RecyclerView tabsView;
      private RecyclerView itemsView;
      private TabListAdapter tabAdapter;
      /**
       * Item table of the tab currently being added or edited. It stays null until
       * showAddTabDialog or editTab opens, which is why applyGrid checks it before writing.
       */
      private ShortcutTable tabItemDb;
      /**
       * Rebuilt by every setupItemList call, so it always belongs to the grid in the most recently
       * opened tab dialog.
       */
      private ItemSetAdapter itemAdapter;
      private ImageButton addTabButton;
      /**
       * Drag manager for the tab list, with library defaults; setupTabList creates and attaches
       * it.
       */
      private RecyclerViewDragDropManager tabDragManager;
      private RecyclerView.Adapter tabWrapper;
      private RecyclerView.LayoutManager tabLayoutManager;
      private RecyclerView.LayoutManager itemLayoutManager;
      /**
       * Drag manager for the item grid, replaced each time a tab dialog builds its grid.
       */
      private RecyclerViewDragDropManager gridDragManager;
      private RecyclerView.Adapter itemWrapper;
      private ImageButton columnButton;

      /**
       * Working column count of the column dialog. The plus and minus buttons change it, and it
       * reaches the config only when OK is pressed.
       */
      private int columns;
      /**
       * Working row count of the column dialog, kept in the same way as columns.
       */
      private int rows;
      private ImageButton iconPackButton;
      /**
       * Created by showToolDialog; showColorDialog refreshes it after the tool icons are
       * recolored.
       */
      private ToolItemAdapter toolAdapter;
      /**
       * Log tag passed to AppLog in this class.
       */
      private final String tag = "TabSetView";
      private Context context;
      private ConfigManager settings;
      private View rootView;
      private Resources resources;
      private MainActivity activity;
      private ShortcutPicker shortcutPicker;



      /**
       * Stores only the root view and its context. Nothing is loaded until load() runs.
       */
      public TabSetView(View _rootView) {
            this.context = _rootView.getContext();
            rootView = _rootView;
      }

      /**
       * Runs on the worker thread started by load(). It reads AppController.mainActivity, so that
       * activity must be set before load() is called.
       */
      private void initData(){
            activity = AppController.mainActivity;
            resources = context.getResources();
            settings = AppController.getConfig();
            tabs = AppController.getTabs();
            items = new ArrayList<>();
            // pickCallback is a field initializer, and field initializers run before any
            // constructor body, so it is already set when this line runs.
            shortcutPicker = new ShortcutPicker(activity, pickCallback);
            // Published through AppController.shortcutPicker. Shortcuts picked with it arrive in
            // pickCallback.
            AppController.shortcutPicker = shortcutPicker;
      }

      /**
       * Entry point of the screen. Data is gathered off the UI thread, and view binding is then
       * posted to the UI thread because it touches views.
       */
      public void load(){
                 new Thread(
                        new Runnable() {
                              @Override
                              public void run() {
                                    initData();
                                    // bindViews needs tabs and the other fields set by initData.
                                    // It is posted only after initData returns, which keeps that
                                    // order.
                                    AppController.mainActivity.runOnUiThread(
                                            new Runnable() {
                                                  @Override
                                                  public void run() {
                                                        bindViews();
                                                  }
                                            }
                                    );
                              }
                        }
                 ).start();

      }

      /**
       * Hooks up the three toolbar buttons and then builds the tab list. It must run on the UI
       * thread and after initData.
       */
      private void bindViews() {
            addTabButton = (ImageButton) rootView.findViewById(R.id.ib_addtab);
            columnButton = (ImageButton) rootView.findViewById(R.id.ib_column);
            iconPackButton = (ImageButton) rootView.findViewById(R.id.ib_iconpack);
            addTabButton.setOnClickListener(addTabClick);
            columnButton.setOnClickListener(columnClick);
            iconPackButton.setOnClickListener(iconPackClick);
            setupTabList();
      }

      /**
       * Shows the tool list. Tapping a tool creates a TOOL item in the tab whose items and
       * tabItemDb are current, stores it and closes the dialog.
       */
      private void showToolDialog(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.dialog_tools, (ViewGroup) activity.findViewById(R.id.layout_root));
            FrameLayout iconColor = (FrameLayout) root.findViewById(R.id.fl_iconcolor);
            ImageView iconView = (ImageView) root.findViewById(R.id.iv_iconcolor);
            TextView iconColorText = (TextView) root.findViewById(R.id.tv_iconcolor);
            ListView appList = (ListView) root.findViewById(R.id.lv_tools);
            toolAdapter = new ToolItemAdapter(context,AppController.toolItems);
            appList.setAdapter(toolAdapter);
            // The color swatch shows the saved "toolcolor" value, falling back to the grey100
            // color when none is saved.
            int def = resources.getColor(R.color.color_grey100);
            iconColorText.setBackgroundColor(Utils.getIntPref(context,"icon","toolcolor",def));

            iconColor.setOnClickListener(
                    new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                                showColorDialog();
                          }
                    }
            );

            // Kept final so the item click handler can dismiss the dialog after the tool is added.
            final AlertDialog dia = new AlertDialog.Builder(activity).setTitle(resources.getString(R.string.item_tools)).setView(root).setCancelable(true).show();

            appList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                          @Override
                          public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                 // Icon loading and the database insert run off the UI thread;
                                 // only the list change is posted back.
                                 new Thread(
                                        new Runnable() {
                                              @Override
                                              public void run() {
                                                    final ShortcutItem su = new ShortcutItem();
                                                    // A tool's activityName from the tool list is stored
                                                    // as the item's packageName, and the item's own
                                                    // activityName is left empty. loadToolIcon and
                                                    // applyIconPack later read the tool key from
                                                    // packageName.
                                                    su.packageName = AppController.getToolItems().get(i).activityName;
                                                    su.name = AppController.getToolItems().get(i).label;
                                                    su.type = TabNames.TOOL;
                                                    su.activityName = "";
                                                    // The order is one past the current count, read when
                                                    // the worker runs. With 3 items the new tool gets
                                                    // order 4.
                                                    su.order = items.size() + 1;
                                                    // Styled with the saved icon pack, defaulting to
                                                    // "SQUARE_BACKCOLOR", and the saved tool color,
                                                    // defaulting to color_white.
                                                    su.icon = ShortcutIcons.loadToolIcon(su.packageName, Utils.getPref(context, "icon", "iconpack", "SQUARE_BACKCOLOR"), Utils.getIntPref(context, "icon", "toolcolor", resources.getColor(R.color.color_white)));
                                                    // The item is inserted first and then given the
                                                    // table's last row id, so removeItem can later
                                                    // delete it by getId().
                                                    tabItemDb.insertItem(su);
                                                    su.setId(tabItemDb.getLastId());
                                                    activity.runOnUiThread(
                                                            new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                        // items is changed on the UI thread, where itemAdapter reads it.
                                                                        items.add(su);
                                                                        // itemAdapter is the inner adapter that the drag
                                                                        // wrapper wraps, so notifying it updates the grid.
                                                                        itemAdapter.notifyDataSetChanged();
                                                                        dia.dismiss();
                                                                  }
                                                            }
                                                    );
                                              }
                                        }
                                 ).start();

                          }
                    }
            );
      }

      /**
       * Grid of the current tab's items, using the configured column count. The layout is vertical
       * and not reversed. The RecyclerView receives the wrapper returned
       * by gridDragManager.createWrappedAdapter, but change notifications go to itemAdapter.
       */
      public void setupItemList(RecyclerView itemList) {
            // The column count is read from the config each time, so a grid built after the column
            // dialog's OK uses the new value.
            itemLayoutManager = new GridLayoutManager(context, settings.getTabOptionConfig().columns, GridLayoutManager.VERTICAL, false);
            gridDragManager = new RecyclerViewDragDropManager();
            // Dragging starts only after a long press of 750 ms, not by moving a finger. The
            // dragged item is drawn at 0.8 alpha, 1.3 scale and 15 degrees rotation.
            gridDragManager.setInitiateOnLongPress(true);
            gridDragManager.setInitiateOnMove(false);
            gridDragManager.setLongPressTimeout(750);
            gridDragManager.setDragStartItemAnimationDuration(250);
            gridDragManager.setDraggingItemAlpha(0.8f);
            gridDragManager.setDraggingItemScale(1.3f);
            gridDragManager.setDraggingItemRotation(15.0f);
            itemAdapter = new ItemSetAdapter(items);
            itemWrapper = gridDragManager.createWrappedAdapter(itemAdapter);
            DraggableItemAnimator itemAnimator = new DraggableItemAnimator();
            itemList.setLayoutManager(itemLayoutManager);
            itemList.setAdapter(itemWrapper);
            itemList.setItemAnimator(itemAnimator);
            // Attached after the adapter and animator are set on the RecyclerView.
            gridDragManager.attachRecyclerView(itemList);
            this.itemAdapter.setListener(this);

      }

      /**
       * Saves the tab order as it now stands in tabs, such as after a drag. Each non-default tab
       * gets its 1-based position, and default tabs keep their stored order but still take up an
       * index. For [default, A, B], A gets order 2 and B gets order 3. The drawer is then told
       * with the "ORDER" extra.
       */
      public void applyOrder() {
            // The progress message is set on the calling thread before the worker starts.
            AppController.setProgressMessage(context.getResources().getString(R.string.dia_applying));
             new Thread(
                    new Runnable() {
                          @Override
                          public void run() {
                                TabTable tabDb = new TabTable(context);
                                for (int i = 0; i < tabs.size(); i++) {
                                      if(!tabs.get(i).isDefault()){
                                            tabs.get(i).order = i + 1;
                                            tabDb.updateTab(tabs.get(i), tabs.get(i).getGrid());
                                      }
                                }
                                Intent refresh = new Intent(context, ServiceDrawer.class);
                                refresh.putExtra("ORDER", true);
                                context.startService(refresh);
                          }
                    }
             ).start();

      }


      /**
       * Must run on the UI thread because it notifies the adapter. The item leaves the list by
       * equals and leaves the current tab's table by its row id, so tabItemDb must point at the
       * tab the item came from.
       */
      public void removeItem(ShortcutItem item) {
            items.remove(item);
            tabItemDb.deleteItem(item.getId());
            itemAdapter.notifyDataSetChanged();
      }

      /**
       * Saves the current item order of the tab in tabItemDb and tells the drawer with "GRID" and
       * the given grid id. Each item's order becomes its 1-based list position; if a drag left [C,
       * A, B], C gets 1, A 2 and B 3. It does nothing when no tab dialog has been opened yet.
       */
      public void applyGrid(final int grid) {
            if (tabItemDb != null) {
                  AppController.setProgressMessage(context.getResources().getString(R.string.dia_applying));
                  new Thread(
                          new Runnable() {
                                @Override
                                public void run() {
                                      for (int i = 0; i < items.size(); i++) {
                                            AppLog.logDebug("name", items.get(i).name);
                                            items.get(i).order = i + 1;
                                            tabItemDb.updateItem(items.get(i));
                                      }
                                      Intent serviceIntent = new Intent(context, ServiceDrawer.class);
                                      serviceIntent.putExtra("GRID", grid);
                                      context.startService(serviceIntent);
                                }
                          }
                  ).start();
                  // This notify runs on the calling thread right away, not after the worker thread
                  // ends, so applyGrid must be called on the UI thread. It shows tab list changes
                  // such as a tab just added.
                  tabAdapter.notifyDataSetChanged();
            }
      }

      /**
       * i indexes the icon pack list of AppController.iconPackManager. The chosen pack's package
       * name is saved as the "iconpack" pref, and each item of every non-default tab gets a new
       * icon in memory only. rebuildIcons writes the results to the tables.
       */
      public void applyIconPack(int i) {
            String activeIconPack = AppController.iconPackManager.getIconPacks().get(i).getPackageName();
            Utils.setPref(context,"icon","iconpack",activeIconPack);
            // -1 is the fallback when no tool color has been saved.
            int toolColor = Utils.getIntPref(context, "icon", "toolcolor", -1);

            // Any exception is printed and swallowed, and it also ends the loop, so items after
            // the failing one keep their old icons.
            try {
                  for (TabItem item : tabs) {
                        if(!item.isDefault()){
                              for (ShortcutItem _item : item.getItems()) {
                                    if (_item.type.equals(TabNames.TOOL)) {
                                          // Tool items keep their tool key in packageName, as set
                                          // by showToolDialog.
                                          _item.icon = ShortcutIcons.loadToolIcon(_item.packageName, activeIconPack, toolColor);
                                    } else if (_item.type.equals(TabNames.SHORTCUTS)) {
                                          // Shortcut icons are restyled from the stored original
                                          // blob, not from the current styled drawable. The styled
                                          // result is then kept separately as stored text.
                                          _item.icon = ShortcutIcons.applyIconStyle(_item.name, Utils.loadDrawable(_item.originalIcon), activeIconPack);
                                          _item.iconRaw = Utils.drawableToBytes(_item.icon);
                                    } else {
                                          // Any type other than TOOL or SHORTCUTS is styled as an
                                          // app from its package and activity names.
                                          _item.icon = ShortcutIcons.loadAppIconStyled(_item.packageName, _item.activityName, activeIconPack);

                                    }
                              }
                        }
                  }
            }catch (Exception e){
                  e.printStackTrace();
            }
      }

      /**
       * Writes every item of every non-default tab back to that tab's own table, whose name is the
       * tabId, rebuilds the tool list and sends "ICONPACK" to the drawer. After applyIconPack it
       * persists the new icons. It starts its own thread, so showIconPackDialog returns from it
       * before the writes are done.
       */
      public void rebuildIcons() {
            AppController.setProgressMessage(context.getResources().getString(R.string.dia_applying));
            new Thread(
                    new Runnable() {
                          @Override
                          public void run() {
                                for (TabItem item : tabs) {
                                      if(!item.isDefault()){
                                            ShortcutTable table = new ShortcutTable(context,item.tabId);
                                            for (ShortcutItem _item : item.getItems()) {
                                                  table.updateItem(_item);
                                            }
                                      }
                                }
                                AppController.buildToolItems();
                                Intent serviceIntent = new Intent(context, ServiceDrawer.class);
                                serviceIntent.putExtra("ICONPACK",true);
                                context.startService(serviceIntent);

                          }
                    }
            ).start();
      }



      /**
       * Creates a tab with a fresh random name, which also names its item table. items and
       * tabItemDb are switched to this tab before the dialog opens, so the add buttons write to
       * it. Items are stored as soon as they are added, before OK is pressed; Cancel drops that
       * table and clears the initialized flag.
       */
      public void showAddTabDialog() {
            // Shown while the dialog builds, to tell the user that items can be moved.
            Toast.makeText(context, resources.getString(R.string.guide_move), Toast.LENGTH_SHORT).show();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.dialog_tab, (ViewGroup) activity.findViewById(R.id.layout_root));
            final EditText tabName = (EditText) root.findViewById(R.id.et_name);
            ImageView addApp = (ImageView) root.findViewById(R.id.iv_addapp);
            ImageView addShortcut = (ImageView) root.findViewById(R.id.iv_addshortcuts);
            ImageView addTool = (ImageView) root.findViewById(R.id.iv_addtools);
            final TabItem _item = new TabItem();
            // The random id doubles as the database name of the tab's item table.
            _item.tabId = generateTabId();
            // The default name is the setting_tabname string plus the next tab number; with 3 tabs
            // it ends in 4.
            _item.name = resources.getString(R.string.setting_tabname) + (tabs.size() + 1);
            // A new tab starts disabled.
            _item.enabled = false;
            _item.order = tabs.size() + 1;
            _item.iconPack = "";
            _item.backColor = -12303292;
            _item.textColor = -1;
            _item.setItems(new ArrayList<ShortcutItem>());
            tabItemDb = new ShortcutTable(context, _item.tabId);
            // items is now the new tab's own list, so the grid and every add path fill _item
            // directly.
            items = _item.getItems();
            itemsView = (RecyclerView) root.findViewById(R.id.rv_items);
            tabName.setText(_item.name);
            addApp.setOnClickListener(addAppClick);
            addShortcut.setOnClickListener(addShortcutClick);
            addTool.setOnClickListener(addToolClick);
            // Called after items is switched, so the new grid adapter shows this tab's list.
            setupItemList(itemsView);
            // The flag stays true while the dialog is open. OK clears it on its worker thread, and
            // Cancel clears it in its click handler.
            AppController.initialized = true;
            // Not cancelable by back or an outside tap, so the dialog ends only through OK or
            // Cancel and their cleanup always runs.
            new AlertDialog.Builder(activity).setView(root).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                        new Thread(
                                new Runnable() {
                                      @Override
                                      public void run() {
                                            _item.name = tabName.getText().toString();
                                            // The tab row is inserted, and the table's last id
                                            // becomes the tab's grid id. applyGrid, applyTab and
                                            // deleteTab send that id to the drawer.
                                            new TabTable(context).insertTab(_item);
                                            _item.setGrid(new TabTable(context).getLastId());
                                            activity.runOnUiThread(
                                                    new Runnable() {
                                                          @Override
                                                          public void run() {
                                                                // Adding to tabs and notifying run on the UI thread,
                                                                // where tabAdapter reads the list.
                                                                tabs.add(_item);
                                                                tabAdapter.notifyDataSetChanged();
                                                                // Saves the order shown, as the Edit dialog's OK does.
                                                                applyGrid(_item.getGrid());
                                                          }
                                                    }
                                            );
                                            // Runs on the worker thread right after posting the UI
                                            // work, so it can happen before that work runs.
                                            AppController.initialized = false;
                                      }
                                }
                        ).start();

                  }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                        // Drops the item table that already holds any items added during the
                        // dialog. The tab was never inserted into TabTable or added to tabs. items
                        // and tabItemDb still refer to the dropped tab until another tab dialog
                        // opens.
                        activity.deleteDatabase(_item.tabId);
                        AppController.initialized = false;
                  }
            }).show();
            // Focus goes to the name field once the dialog is shown.
            tabName.requestFocus();


      }

      /**
       * Saves one tab's row and sends its grid id to the drawer under "TAB"; the tab's items are
       * not written here.
       */
      public void applyTab(final TabItem tab) {
            AppController.setProgressMessage(context.getResources().getString(R.string.dia_applying));
            new Thread(
                    new Runnable() {
                          @Override
                          public void run() {
                                new TabTable(context).updateTab(tab, tab.getGrid());
                                Intent refresh = new Intent(context, ServiceDrawer.class);
                                refresh.putExtra("TAB", tab.getGrid());
                                context.startService(refresh);

                          }
                    }
            ).start();
      }

      /**
       * Opens with the saved base color ("toolcolorori") and the saved current color
       * ("toolcolor"). OK saves both, tells the drawer, recolors every tool icon with the active
       * pack, and refreshes toolAdapter. Only the tool dialog's color frame opens this, and that dialog has already
       * created toolAdapter.
       */
      private void showColorDialog(){
            // Base color comes from "toolcolorori" and the shown old color from "toolcolor"; both
            // fall back to -1.
            final ColorPickerDialog dialog = new ColorPickerDialog(activity, Utils.getIntPref(context, "icon", "toolcolorori", -1));
            dialog.setOldColor(Utils.getIntPref(context, "icon", "toolcolor", -1));
            dialog.setAlpha(100);
            dialog.setSliderVisibility(4);
              dialog.setButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        // Logs the chosen color on the UI thread before the worker saves it.
                        AppLog.logDebug("setColor", dialog.getColor() + "");
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The active pack is read again here, defaulting to
                                        // "SQUARE_BACKCOLOR", so the recolor matches the saved
                                        // pack.
                                        String activeIconPack = Utils.getPref(context, "icon", "iconpack", "SQUARE_BACKCOLOR");
                                        Utils.putInt(context, "icon", "toolcolor", dialog.getColor());
                                        Utils.putInt(context, "icon", "toolcolorori", dialog.getOriginalColor());
                                        // The running drawer re-reads toolcolor on an icon-style refresh.
                                        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
                                        serviceIntent.putExtra("ICONPACK", true);
                                        context.startService(serviceIntent);
                                        // Only the shared tool list is recolored, keyed by each
                                        // tool's activityName. Tool items already placed in this
                                        // view's tabs keep their icons here.
                                        for (AppItem toollist : AppController.toolItems) {
                                              toollist.icon = ShortcutIcons.loadToolIcon(toollist.activityName, activeIconPack, dialog.getColor());
                                        }
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // Posted to the UI thread because the adapter was
                                                        // changed from the worker.
                                                        toolAdapter.notifyDataSetChanged();

                                                    }
                                                }
                                        );
                                    }
                                }
                        ).start();
                    }
                });
              // Cancel saves nothing; the dialog just closes.
              dialog.setButton2(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
              dialog.show();
        }

      /**
       * i indexes tabs. items and tabItemDb switch to that tab's list and table, so adds and
       * removes while the dialog is open are written at once. There is no Cancel button and the
       * dialog is not cancelable, so OK is the only way out; it saves the name and row, then
       * renumbers items through applyGrid.
       */
      public void editTab(int i) {
            Toast.makeText(context, resources.getString(R.string.guide_move), Toast.LENGTH_SHORT).show();
            final TabItem _item = tabs.get(i);
            tabItemDb = new ShortcutTable(context, _item.tabId);
            // items is the tab's own list, so changes made in the dialog show up in the tab held
            // by tabs.
            items = _item.getItems();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.dialog_tab, (ViewGroup) activity.findViewById(R.id.layout_root));
            itemsView = (RecyclerView) root.findViewById(R.id.rv_items);
            final EditText tabName = (EditText) root.findViewById(R.id.et_name);
            ImageView addApp = (ImageView) root.findViewById(R.id.iv_addapp);
            ImageView addShortcut = (ImageView) root.findViewById(R.id.iv_addshortcuts);
            ImageView addTool = (ImageView) root.findViewById(R.id.iv_addtools);
            tabName.setText(_item.name);
            addApp.setOnClickListener(addAppClick);
            addShortcut.setOnClickListener(addShortcutClick);
            addTool.setOnClickListener(addToolClick);
            setupItemList(itemsView);
            AppController.initialized = true;
            new AlertDialog.Builder(activity).setView(root).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                        // Runs in the click handler, so the TabTable update runs on the UI thread,
                        // while applyGrid does its item writes on a thread of its own.
                        _item.name = tabName.getText().toString();
                        new TabTable(context).updateTab(_item, _item.getGrid());
                        applyGrid(_item.getGrid());
                        AppController.initialized = false;

                  }
            }).show();
            tabName.requestFocus();


      }

      /**
       * The tab leaves tabs at once on the calling thread. Its row, found by grid id, and its item
       * database, named by tabId, are then deleted on a worker.
       */
      public void deleteTab(final TabItem tabItem) {
            tabs.remove(tabItem);
            new Thread(
                    new Runnable() {
                          @Override
                          public void run() {
                                new TabTable(context).deleteTab(tabItem.getGrid());
                                activity.deleteDatabase(tabItem.tabId);
                                tabs.remove(tabItem);
                                // Posted through the root view so the adapter is notified on the
                                // UI thread.
                                rootView.post(
                                        new Runnable() {
                                              @Override
                                              public void run() {
                                                    tabAdapter.notifyDataSetChanged();
                                              }
                                        }
                                );
                                // Only an enabled tab causes the drawer's "DEL" request with the
                                // tab's grid id.
                                if(tabItem.enabled){
                                      Intent deleteFolder = new Intent(context, ServiceDrawer.class);
                                      deleteFolder.putExtra("DEL", tabItem.getGrid());
                                      context.startService(deleteFolder);
                                }

                          }
                    }
            ).start();
      }

      /**
       * The confirm message formats the tab name into setting_tabdel. OK deletes, and Cancel or a
       * tap outside does nothing.
       */
      public void confirmDeleteTab(final TabItem tabItem) {
            new AlertDialog.Builder(activity).setCancelable(true).setMessage(resources.getString(R.string.setting_tabdel, tabItem.name)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                        deleteTab(tabItem);
                  }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                        //nothing
                  }
            }).show();
      }

      /**
       * Builds the vertical tab list with a default drag manager. tabAdapter gets the shared tabs
       * list, whose order applyOrder later saves. Enabled and disabled tabs are drawn with
       * color_tabenable and color_tabdisable.
       */
      public void setupTabList() {
            tabsView = (RecyclerView) rootView.findViewById(R.id.rv_tabs);
            tabLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            tabDragManager = new RecyclerViewDragDropManager();
            tabAdapter = new TabListAdapter(tabs);
            tabWrapper = tabDragManager.createWrappedAdapter(tabAdapter);
            DraggableItemAnimator tabsAnimator = new DraggableItemAnimator();
            tabsView.setLayoutManager(tabLayoutManager);
            tabsView.setAdapter(tabWrapper);
            tabsView.setItemAnimator(tabsAnimator);
            tabDragManager.attachRecyclerView(tabsView);
            tabAdapter.setListener(this);
            tabAdapter.setSelectedColor(resources.getColor(R.color.color_tabenable));
            tabAdapter.setDisabledColor(resources.getColor(R.color.color_tabdisable));
      }

      /**
       * Compares the number of launcher activities with the stored appCheck. Any difference, up or
       * down, counts as changed. Swapping one app for another at the same count is not detected.
       */
      public boolean hasAppCountChanged() {
            PackageManager applicationPackageManager = context.getPackageManager();
            // A MAIN action with the LAUNCHER category matches every activity that shows in a
            // launcher, so the result size is the launchable activity count.
            Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
            launcherIntent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> applicationAppUnitList = applicationPackageManager.queryIntentActivities(launcherIntent, 0);
            // With appCheck 120 and 121 launchable activities this returns true, and addAppClick
            // then reloads AppList. appCheck itself is not changed here.
            return settings.getTabOptionConfig().appCheck != applicationAppUnitList.size();
      }

      /**
       * AppAdapter receives items so it can mark apps already in the tab. Checking an app stores it
       * on a worker thread and adds it on the UI thread; unchecking removes the first matching item
       * on the UI thread. position
       * indexes the AppList as it is when the click happens.
       */
      public  void showAppsDialog(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.dialog_apps, (ViewGroup) activity.findViewById(R.id.layout_root));
            GridView appList = (GridView)root.findViewById(R.id.gl_apps);
            // The AppList items are the grid's source, and position in the click handler indexes
            // that same list.
            final AppAdapter appAdapter = new AppAdapter(context, AppList.getInstance(context).getItems(),items);

            appList.setAdapter(appAdapter);
            appList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                          @Override
                          public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                                // toggleChecked reports whether the tapped app is now checked;
                                // true adds it and false removes it.
                                boolean _isAdd = appAdapter.toggleChecked(view);
                                if (_isAdd) {
                                      new Thread(
                                              new Runnable() {
                                                    @Override
                                                    public void run() {
                                                          final ShortcutItem item = new ShortcutItem();
                                                          // The three fields are read from AppList on the
                                                          // worker thread at the clicked position.
                                                          item.packageName = AppList.getInstance(context).getItems().get(position).packageName;
                                                          item.activityName = AppList.getInstance(context).getItems().get(position).activityName;
                                                          item.name = AppList.getInstance(context).getItems().get(position).label;
                                                          item.type = TabNames.APP;
                                                          // Order is one past the current count; with 5 items
                                                          // the new app gets 6.
                                                          item.order = items.size() + 1;
                                                          // The app icon is styled with the saved pack,
                                                          // defaulting to "SQUARE_BACKCOLOR".
                                                          item.icon = ShortcutIcons.loadAppIconStyled(item.packageName, item.activityName, Utils.getPref(context, "icon", "iconpack", "SQUARE_BACKCOLOR"));
                                                          // Insert first, then take the last id, so a later
                                                          // uncheck can delete this row through removeItem.
                                                          tabItemDb.insertItem(item);
                                                          item.setId(tabItemDb.getLastId());
                                                          activity.runOnUiThread(
                                                                  new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                              items.add(item);
                                                                              itemAdapter.notifyDataSetChanged();
                                                                        }
                                                                  }
                                                          );
                                                    }
                                              }
                                      ).start();
                                } else {
                                      // Runs in the click handler on the UI thread, which
                                      // removeItem needs.
                                      for (int i = 0; i < items.size(); i++) {
                                            // Matching uses activityName. Tool and shortcut items
                                            // store no activity there, so only app entries can be
                                            // matched and removed by unchecking.
                                            if (items.get(i).activityName.equals(AppList.getInstance(context).getItems().get(position).activityName)) {
                                                  removeItem(items.get(i));
                                                  // Only the first match is removed, even if the same
                                                  // activity appears more than once.
                                                  break;
                                            }
                                      }
                                }
                          }
                    }
            );
            // OK only closes the dialog, because each check or uncheck was already saved.
            new AlertDialog.Builder(activity).setView(root).setTitle(resources.getString(R.string.apps)).setCancelable(false).setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                       //done
                  }
            }).show();

      }

      /**
       * Edits columns from 1 to 4 and rows from 1 to 7, starting from the config values. The
       * auto-fit switch greys the row count while it is on. OK writes all three into the config
       * object, sends them to the drawer and saves the options; Cancel leaves the config as it
       * was.
       */
      public  void showColumnDialog(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.columnrow_dialog, (ViewGroup) activity.findViewById(R.id.layout_root));
            ImageButton columnMin = (ImageButton) root.findViewById(R.id.ib_column_minus);
            ImageButton columnAdd = (ImageButton) root.findViewById(R.id.ib_column_plus);
            final TextView columnCount = (TextView) root.findViewById(R.id.tv_columns);
            ImageButton rowMin = (ImageButton) root.findViewById(R.id.ib_row_minus);
            ImageButton rowAdd = (ImageButton) root.findViewById(R.id.ib_row_plus);
            final TextView rowCount = (TextView) root.findViewById(R.id.tv_row);
            final SwitchCompat switchCompat = (SwitchCompat) root.findViewById(R.id.sw_autofit);
            switchCompat.setChecked(Utils.isEnabled(settings.getTabOptionConfig().autoFit));
            // The row count text starts grey when auto-fit is already on, matching the switch
            // state.
            if(Utils.isEnabled(settings.getTabOptionConfig().autoFit)){
                  rowCount.setTextColor(resources.getColor(R.color.color_disable));
            }else {
                  rowCount.setTextColor(resources.getColor(R.color.color_settingtext));
            }

            // Reset from the config at every opening, so edits dropped by Cancel do not carry
            // over.
            columns = settings.getTabOptionConfig().columns;
            columnCount.setText(" " + columns + " ");
            columnMin.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // Stops at 1; pressing minus at 1 leaves the count unchanged.
                        if (columns > 1) {
                              columns = columns - 1;
                              columnCount.setText(" " + columns + " ");
                        }
                  }
            });
            columnAdd.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // Stops at 4; with 4 columns, plus does nothing.
                        if (columns < 4) {
                              columns = columns + 1;
                              columnCount.setText(" " + columns + " ");
                        }
                  }
            });

            rows = settings.getTabOptionConfig().rows;
            rowCount.setText(" " + rows + " ");
            rowMin.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        if (rows > 1) {
                              rows = rows - 1;
                              rowCount.setText(" " + rows + " ");
                        }
                  }
            });
            rowAdd.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // Stops at 7 rows.
                        if (rows < 7) {
                              rows = rows + 1;
                              rowCount.setText(" " + rows + " ");
                        }
                  }
            });

            // Only recolors the row text; the switch value is read again when OK is pressed.
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b){
                              rowCount.setTextColor(resources.getColor(R.color.color_disable));
                        }else{
                              rowCount.setTextColor(resources.getColor(R.color.color_settingtext));
                        }
                  }
            });

            new AlertDialog.Builder(activity)
                    .setTitle(resources.getString(R.string.setting_title_columns))
                    .setView(root)
                    .setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialogInterface, int i) {
                              // The config is changed on the UI thread before the worker sends it,
                              // so a grid built later already uses the new column count.
                              settings.getTabOptionConfig().columns = columns;
                              settings.getTabOptionConfig().rows =  rows;
                              if(switchCompat.isChecked()){
                                    settings.getTabOptionConfig().autoFit = 1;
                              }else{
                                    settings.getTabOptionConfig().autoFit = 0;
                              }

                                new Thread(
                                        new Runnable() {
                                              @Override
                                              public void run() {
                                                    ArrayList<Integer> params = new ArrayList<>();
                                                    // The extra is an integer list of the value 6, then
                                                    // columns, rows and the autoFit flag as 1 or 0.
                                                    params.add(6);
                                                    params.add(columns);
                                                    params.add(rows);
                                                    params.add(settings.getTabOptionConfig().autoFit);
                                                    Intent intent = new Intent(context, ServiceDrawer.class);
                                                    intent.putIntegerArrayListExtra("OPREFRESH", params);
                                                    context.startService(intent);
                                                    // Saved after the drawer intent is sent.
                                                    settings.saveTabOptions();
                                              }
                                        }
                                ).start();
                          }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialogInterface, int i) {
                                // Do not things
                          }
                    }).show();

      }

      /**
       * Lists the installed icon packs, or an empty-state message when there are none. A tap
       * applies the pack and rebuilds icons on a worker, and the dialog closes at once.
       */
      public  void showIconPackDialog(){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.dialog_iconpacks, (ViewGroup) activity.findViewById(R.id.layout_root));
            GridView appList = (GridView)root.findViewById(R.id.gl_apps);
            TextView error = (TextView) root.findViewById(R.id.tv_noiconpack);
            Button playStore = (Button)root.findViewById(R.id.bt_playstore);
            // The dialog is shown first, so the store button and item clicks can dismiss it.
            final AlertDialog dialog = builder.setView(root).show();
            // With no packs the grid is hidden and the no-pack text shown; otherwise the reverse.
            if (AppController.iconPackManager.getIconPacks().size() == 0) {
                  appList.setVisibility(View.GONE);
                  error.setVisibility(View.VISIBLE);
            } else {
                  appList.setVisibility(View.VISIBLE);
                  error.setVisibility(View.GONE);
            }

            playStore.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // The new-task flag lets startActivity work from a context that is not an
                        // Activity.
                        Intent intent1 = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.setData(Uri.parse("market://search?q=icon pack"));
                        context.startActivity(intent1);
                        dialog.dismiss();
                  }
            });

            IconPackAdapter appAdapter = new IconPackAdapter(context, AppController.iconPackManager.getIconPacks(),this);
            appList.setAdapter(appAdapter);
            appList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                          @Override
                          public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                  // applyIconPack restyles the icons in memory on this worker, and
                                  // rebuildIcons then starts its own thread to store them and tell
                                  // the drawer.
                                  AppController.setProgressMessage(context.getResources().getString(R.string.dia_applying));
                                  new Thread(
                                          new Runnable() {
                                                @Override
                                                public void run() {
                                                      String pkg = AppController.iconPackManager.getIconPacks().get(i).getPackageName();
                                                      applyIconPack(i);
                                                      rebuildIcons();
                                                      AppLog.logDebug(tag, pkg);

                                                }
                                          }
                                  ).start();
                                  dialog.dismiss();
                          }
                    }
            );
      }

      /**
       * Receives shortcuts chosen through shortcutPicker and adds each one to the tab in
       * tabItemDb. The icon is scaled to dataicon_size square, and ic_none_icon is used when none
       * is given. The styled drawable is shown, while the scaled, unstyled bitmap is kept as
       * originalIcon so applyIconPack can restyle it from that later.
       */
      ShortcutPicker.ShortcutCallback pickCallback = new ShortcutPicker.ShortcutCallback() {
            @Override
            public void addShortcut(final String component, final String name, final Bitmap icon, final boolean isApplication) {
                  new Thread(
                          new Runnable() {
                                @Override
                                public void run() {
                                      AppLog.logWarning("uri",component);
                                      AppLog.logWarning("friendlyName",name);
                                      AppLog.logWarning("isApplication",isApplication + "");
                                      // Only logs when no tab table is selected; the method goes
                                      // on after it.
                                      if(tabItemDb == null){
                                            AppLog.logWarning("dbTabItems",tabItemDb + "");
                                      }
                                      final ShortcutItem shortcutItem = new ShortcutItem();
                                      // The text after the first ": " becomes the friendly name.
                                      // For "a: b: c" the name is "b: c". A name without ": " is
                                      // taken whole.
                                      String[] nameParts = name.split(": ", 2);
                                      shortcutItem.name = nameParts[nameParts.length > 1 ? 1 : 0];
                                      // The component string is stored as the item's packageName.
                                      shortcutItem.packageName = component;
                                      shortcutItem.type = TabNames.SHORTCUTS;
                                      // Order is one past the current count, read on the worker
                                      // thread.
                                      shortcutItem.order = items.size() + 1;
                                      shortcutItem.activityName = "";
                                      int resize = resources.getDimensionPixelSize(R.dimen.dataicon_size);
                                      Bitmap resized = null;
                                      if (icon == null) {
                                            resized = Bitmap.createScaledBitmap(Utils.toBitmap(context.getResources().getDrawable(R.drawable.ic_none_icon)), resize, resize, true);
                                      } else {
                                            resized = Bitmap.createScaledBitmap(icon, resize, resize, true);
                                      }
                                      AppLog.logDebug(tag, "height : " + resized.getHeight());
                                      AppLog.logDebug(tag, "width : " + resized.getWidth());
                                      Drawable resultDrawable = ShortcutIcons.applyIconStyle(shortcutItem.name, new BitmapDrawable(context.getResources(), resized), Utils.getPref(context, "icon", "iconpack", "SQUARE_BACKCOLOR"));
                                      shortcutItem.icon = resultDrawable;
                                      // Bytes of the scaled bitmap before styling, which
                                      // applyIconPack loads again for a new pack.
                                      shortcutItem.originalIcon = Utils.bitmapToBytes(resized);
                                      // Insert, then take the last id, so removeItem can delete
                                      // this shortcut by id.
                                      tabItemDb.insertItem(shortcutItem);
                                      shortcutItem.setId(tabItemDb.getLastId());
                                      activity.runOnUiThread(
                                              new Runnable() {
                                                    @Override
                                                    public void run() {
                                                          items.add(shortcutItem);
                                                          itemAdapter.notifyDataSetChanged();
                                                    }
                                              }
                                      );
                                }
                          }
                  ).start();

            }

      };
      private View.OnClickListener addTabClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  showAddTabDialog();
            }
      };
      /**
       * The button is disabled until the dialog is shown, which blocks a second tap while apps
       * load. AppList is reloaded only when the launcher count differs from appCheck.
       */
      private View.OnClickListener addAppClick  = new View.OnClickListener() {
            @Override
            public void onClick(final View apps) {
                  apps.setEnabled(false);
                  AppController.setProgressMessage(context.getResources().getString(R.string.dia_applying));
                  new Thread(
                          new Runnable() {
                                @Override
                                public void run() {
                                      if (hasAppCountChanged()) {
                                            AppList.getInstance(context).loadApps();
                                      }

                                      AppController.mainActivity.runOnUiThread(
                                              new Runnable() {
                                                    @Override
                                                    public void run() {
                                                          showAppsDialog();
                                                          apps.setEnabled(true);
                                                    }
                                              }
                                      );
                                      // Called from the worker after the dialog was only posted,
                                      // so the progress service can stop before the apps dialog
                                      // appears.
                                      context.stopService(new Intent(context, ServiceProgress.class));
                                }
                          }
                  ).start();


            }
      };

      private View.OnClickListener addShortcutClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // The chosen shortcut comes back through pickCallback.
                  shortcutPicker.launchShortcutPicker();
            }
      };

      private View.OnClickListener addToolClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  showToolDialog();
            }
      };

      /**
       * Icon packs are loaded off the UI thread behind a progress dialog. The button stays
       * disabled until the pack dialog is shown and the progress is hidden.
       */
      private View.OnClickListener iconPackClick = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                  view.setEnabled(false);
                  AppController.showProgress(context.getResources().getString(R.string.dia_loading));
                  new Thread(
                          new Runnable() {
                                @Override
                                public void run() {
                                      AppController.iconPackManager.loadPacks();
                                      activity.runOnUiThread(
                                              new Runnable() {

                                                    @Override
                                                    public void run() {
                                                          showIconPackDialog();
                                                          view.setEnabled(true);
                                                          AppController.hideProgressDialog();
                                                    }
                                              }
                                      );
                                }
                          }
                  ).start();
            }
      };

      /**
       * AlertDialog.show() returns at once, so the button is enabled again right after the column
       * dialog opens.
       */
      private View.OnClickListener columnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  view.setEnabled(false);
                  showColumnDialog();
                  view.setEnabled(true);
            }
      };

      /**
       * Draws a 20-character random string to use as a tab id and database name. If an existing
       * tab already has the same id, a new string is drawn by recursion.
       */
      private String generateTabId() {
            String guid = Utils.randomString(20);
            AppLog.logDebug(tag,guid);
            for(TabItem item : tabs){
                  if(guid.equals(item.tabId)){
                        guid = generateTabId();
                  }
            }
            return guid;
      }

}
