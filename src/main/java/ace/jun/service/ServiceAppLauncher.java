/*
 * Runs a background service that builds overlay views (a grid, areas and a floating button)
 * through three controllers sharing one settings store and window manager, then applies change
 * commands delivered as integer lists in start intents. Setup runs in an AsyncTask: components are
 * created and settings loaded on a worker thread, then views are created and attached on the main
 * thread, which finally sets the ready flag. Each command handler checks that flag first and drops
 * the command until setup has finished. Configuration changes are forwarded to the area and button
 * controllers, and destruction cancels setup, removes views and clears the fields.
 */
package ace.jun.service;

import ace.jun.c.SettingsStore;
import ace.jun.e.AreaController;
import ace.jun.e.FaController;
import ace.jun.e.GridController;
import ace.jun.h.Logger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Started by ShortcutsAccService and never bound, so every command reaches it through
 * onStartCommand.
 */
public class ServiceAppLauncher extends Service{
    private String logTag = "ServiceArea";

    private Resources resources;
    private WindowManager windowManager;
    private SettingsStore settings;
    private FaController faController;
    private AreaController areaController;
    private GridController gridController;
    /**
     * Set at the end of finishSetup and never reset; isReady returns false after onDestroy only
     * because the fields are nulled.
     */
    private boolean ready;
    private LayoutLoadTask loadTask;

    public ServiceAppLauncher() {
    }
    /**
     * Called from doInBackground, so it runs on the AsyncTask worker thread. The grid controller
     * is built first because the area and button controllers both receive it.
     */
    private void initComponents(){

        resources = getApplicationContext().getResources();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        settings = new SettingsStore(getApplicationContext());
        gridController = new GridController(getApplicationContext(),resources,windowManager,settings);
        areaController = new AreaController(getApplicationContext(),resources,windowManager,settings,gridController);
        faController = new FaController(getApplicationContext(),resources,windowManager,settings,gridController);


    }

    // The first list element selects the action, the following ones are its arguments.
    private void handleAreaRefresh(Intent intent){
        if(!isReady()){
            Logger.debug("nullCheck","null");
        }
        else{
            ArrayList<Integer>list =intent.getIntegerArrayListExtra("AREAREFRESH");
            // Cases 0 and 1 read two arguments, so the list needs at least three elements; cases 2
            // and 3 need two. An action code outside 0 to 3 is ignored.
            switch (list.get(0)){
                case 0:
                    Logger.debug(logTag,"SINGLEAREA");
                    areaController.refreshArea(list.get(1),list.get(2));
                    break;
                case 1:
                    Logger.debug(logTag,"ONOFFAREA");
                    areaController.setAreaEnabled(list.get(1),list.get(2));
                    break;
                case 2:
                    Logger.debug(logTag,"RESETAREA");
                    areaController.resetAreas(list.get(1));
                    break;
                case 3:
                    Logger.debug(logTag,"IMPORTAREA");
                    areaController.importAreas(list.get(1));
                    break;
            }
        }

    }
    /**
     * Each case writes the new values through setFaValue before calling the controller, so the
     * update reads values already in the store. For example, [2, a, b] stores a and b at indices 4
     * and 8, then recolors the button background; an action code outside 0 to 4 is ignored.
     */
    private void handleFaRefresh(Intent intent){
        if(!isReady()){
            Logger.debug("nullCheck","null");
        }
        else{
            ArrayList<Integer>list =intent.getIntegerArrayListExtra("FAREFRESH");
            switch (list.get(0)){
                case 0:
                    Logger.debug(logTag,"FAENABLE");
                    settings.setFaValue(0,list.get(1));
                    faController.setEnabled(list.get(1));
                    break;
                case 1:
                    Logger.debug(logTag,"FASIZE");
                    settings.setFaValue(2,list.get(1));
                    faController.updateSize();
                    break;
                case 2:
                    Logger.debug(logTag,"FABACKCOLOR");
                    settings.setFaValue(4,list.get(1));
                    settings.setFaValue(8,list.get(2));
                    faController.updateBackgroundColor();
                    break;
                case 3:
                    Logger.debug(logTag,"FAICONCOLOR");
                    settings.setFaValue(3,list.get(1));
                    settings.setFaValue(7,list.get(2));
                    faController.updateIconColor();
                    break;
                case 4:
                    Logger.debug(logTag,"FAORIENTATION");
                    settings.setFaValue(1,list.get(1));
                    faController.updateOrientation();
                    break;

            }
        }

    }
    // True once all components exist and the setup task has finished.
    private boolean isReady(){
        return settings!=null&&
                areaController!=null&&
                faController!=null&&
                gridController!=null&&
                faController!=null&&
                resources!=null&&
                windowManager!=null&&
                ready;
    }
    /**
     * Same pattern as the button handler: store through setOptionValue, then refresh the grid.
     * Action codes and option indices differ, e.g. [6, n] stores n at index 10 before
     * updateColumns.
     */
    private void handleOpRefresh(Intent intent){
        if(!isReady()){
            Logger.debug("nullCheck","null");
        }
        else{
            ArrayList<Integer>list =intent.getIntegerArrayListExtra("OPREFRESH");
            switch (list.get(0)){
                case 0:
                    Logger.debug(logTag,"ANIM");
                    // Action 0 only stores the value; no view is refreshed.
                    settings.setOptionValue(0,list.get(1));
                    break;
                case 1:
                    Logger.debug(logTag,"NAME");
                    settings.setOptionValue(1,list.get(1));
                    // Name visibility, name size and name color all refresh through updateNames.
                    gridController.updateNames();
                    break;
                case 2:
                    Logger.debug(logTag,"ICONSIZE");
                    Logger.debug(logTag,""+list.get(1));
                    settings.setOptionValue(2,list.get(1));
                    gridController.updateIconSize();
                    break;
                case 3:
                    Logger.debug(logTag,"NAMESIZE");
                    settings.setOptionValue(3,list.get(1));
                    gridController.updateNames();
                    break;
                case 4:
                    Logger.debug(logTag,"BACKCOLOR");
                    settings.setOptionValue(4,list.get(1));
                    settings.setOptionValue(6,list.get(2));
                    gridController.updateBackgroundColor();
                    break;
                case 5:
                    Logger.debug(logTag,"NAMECOLOR");
                    settings.setOptionValue(5,list.get(1));
                    gridController.updateNames();
                    break;
                case 6:
                    Logger.debug(logTag,"COLUMNS");
                    settings.setOptionValue(10,list.get(1));
                    gridController.updateColumns();
                    break;

            }
        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null makes bind requests fail.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Uses a null check instead of isReady, so the controllers are called as soon as
        // initComponents has assigned them, even before setup finishes.
        if(areaController!=null ){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                areaController.onLandscape();

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                areaController.onPortrait();
            }
        }
        // Runs on every configuration change, not only on landscape or portrait.
        if(faController!=null){faController.updatePosition();}

    }

    /**
     * Setup is split across threads: doInBackground delegates to setupInBackground on a worker
     * thread, and onPostExecute delegates to finishSetup on the main thread, where views are
     * attached to the window manager. If the task is cancelled first, AsyncTask calls onCancelled
     * instead of onPostExecute, so no views are attached and ready stays false.
     */
    class LayoutLoadTask extends AsyncTask<Integer, Integer, Integer> {

        protected Integer setupInBackground(Integer... params) {
            initComponents();
            // All four data sets are loaded before prepareAreas runs.
            settings.loadAreaData();
            settings.loadAppData();
            settings.loadOptionData();
            settings.loadFaData();
            areaController.prepareAreas();
            return null;
        }
        protected void finishSetup(Integer result){
            gridController.createGrid();
            areaController.createAreas();
            areaController.attachAreas();
            faController.createButton();
            faController.updatePosition();
            faController.attachButton();
            gridController.reloadGrid();
            gridController.setFaController(faController);
            // Set only after every view is attached, so a true isReady means the views exist and
            // may be updated or removed.
            ready=true;
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Integer result) {
            finishSetup(result);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return setupInBackground(params);
        }

        @Override
        protected void onCancelled() {

        }
    }
    @Override
    public void onCreate() {
        Logger.debug(logTag,"Service Create");
        super.onCreate();
        // A new task is created per service instance because an AsyncTask can execute only once.
        loadTask = new LayoutLoadTask();
        loadTask.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(logTag,"onStartCommand");
        // A null intent arrives when the system restarts the sticky service after killing it; such
        // a restart relies on the setup started in onCreate.
        if (intent!=null) {
            // Only the first matching extra is handled, checked in this order, even if an intent
            // carries several.
            if(intent.hasExtra("AREAREFRESH")){
                handleAreaRefresh(intent);
            }
            else if(intent.hasExtra("FAREFRESH")){
                handleFaRefresh(intent);
            }
            else if(intent.hasExtra("OPREFRESH")){
                handleOpRefresh(intent);
            }
            else if(intent.hasExtra("GRID")){
                // Dropped before setup finishes, as the other commands are.
                if(isReady()) gridController.reloadGrid();
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        Logger.debug(logTag,"onDestroy Service");
        super.onDestroy();

        // A setup still running is cancelled, and views exist only once it has finished. They are
        // removed while the controllers are still referenced. The fields are cleared afterwards,
        // which makes isReady return false.
        loadTask.cancel(false);
        if(isReady()){
            gridController.removeAll();
            areaController.removeAll();
            faController.removeAll();
        }

        areaController = null;
        faController = null;
        gridController = null;
        resources=null;
        windowManager=null;
        settings=null;
    }

}
