/*
 * Loads and caches the app's three settings records (area, activator and tab options), each
 * through its own store. The constructor opens the stores and fills the caches with blank configs.
 * initDefaults writes a default row to any store that lacks one. loadAll, or a single load method,
 * then replaces each cache with what its store returns. Each save method writes the cached object
 * back to row 1, so changes made to the object a getter returned are the ones persisted.
 */
package ace.jun.model;

import android.content.Context;

import ace.jun.ads.AppController;
import ace.jun.shortcuts.R;
import ace.jun.tool.Utils;

public class ConfigManager {

    private Context context;

    private AreaStore areaStore;
    private ActivatorStore activatorStore;
    private TabOptionStore tabOptionStore;

    private AreaConfig areaConfig;
    private ActivatorConfig activatorConfig;
    private TabOptionConfig tabOptionConfig;

    public ConfigManager(Context context){
        this.context=context;
        initStores();
    }

    /**
     * Blank configs keep the caches non-null before any load. initActivatorDefaults and
     * initTabOptionDefaults fill these same objects before inserting them, so after initDefaults
     * those two caches already hold the defaults. The area cache stays blank until loadArea runs.
     */
    private void initStores(){
        areaStore=new AreaStore(context);
        activatorStore=new ActivatorStore(context);
        tabOptionStore=new TabOptionStore(context);
        this.areaConfig= new AreaConfig();
        this.activatorConfig=new ActivatorConfig();
        this.tabOptionConfig=new TabOptionConfig();
    }

    private void initAreaDefaults(){
        //Get the default area dimensions
        if (areaStore.getArea()==null){

            AreaConfig temp=new AreaConfig();

            int sideHeight=context.getResources().getDimensionPixelSize(R.dimen.area_default_height);
            int sideWidth=context.getResources().getDimensionPixelSize(R.dimen.area_default_width);

            int bottomHeight=context.getResources().getDimensionPixelSize(R.dimen.area_defaultbottom_height);
            int bottomWidth=context.getResources().getDimensionPixelSize(R.dimen.area_defaultbottom_width);

            temp.areaEnabled=0;
            temp.leftV=0;
            temp.rightV=8;
            temp.bottomV=8;
            temp.leftHeightV= sideHeight;
            temp.leftWidthV=sideWidth;
            // Reads AppController.mainActivity, so it must be set before initDefaults. If
            // getScreenWidth gives 1080, leftPositionV is 540.
            temp.leftPositionV= Utils.getScreenWidth(AppController.mainActivity)/2;
            temp.rightHeightV= sideHeight;
            temp.rightWidthV=sideWidth;
            temp.rightPositionV= Utils.getScreenWidth(AppController.mainActivity)/2;
            temp.bottomHeightV=bottomHeight;
            temp.bottomWidthV=bottomWidth;
            temp.bottomPositionV= Utils.getScreenHeight(AppController.mainActivity)/2;

            temp.leftH=0;
            temp.rightH=0;
            temp.bottomH=8;
            temp.leftHeightH=sideHeight;
            temp.leftWidthH=sideWidth;
            temp.leftPositionH= Utils.getScreenHeight(AppController.mainActivity)/2;
            temp.rightHeightH=sideHeight;
            temp.rightWidthH=sideWidth;
            temp.rightPositionH= Utils.getScreenHeight(AppController.mainActivity)/2;
            temp.bottomHeightH=bottomHeight;
            temp.bottomWidthH=bottomWidth;
            temp.bottomPositionH=Utils.getScreenWidth(AppController.mainActivity)/2;

            areaStore.insertArea(temp);
        }
    }

    /**
     * Runs only when the activator row is missing. In that case it also passes 0 for "X" and "Y"
     * under "ACTIVATOR" to Utils.putInt, so saved values are left alone on later starts.
     */
    private void initActivatorDefaults(){
        if (activatorStore.getActivator()==null){
            int x=0;
            int y=0;

            Utils.putInt(context,"ACTIVATOR","X",x);
            Utils.putInt(context, "ACTIVATOR", "Y", y);
            activatorConfig.visibility = 0;
            activatorConfig.size = context.getResources().getDimensionPixelSize(R.dimen.activator_defaultsize);
            activatorConfig.iconColor =context.getResources().getColor(R.color.color_grey50);
            activatorConfig.backColor=context.getResources().getColor(R.color.color_blue400);
            activatorConfig.iconColorOriginal=context.getResources().getColor(R.color.color_grey500);
            activatorConfig.backColorOriginal=context.getResources().getColor(R.color.color_blue500);
            activatorConfig.iconAlpha=100;
            activatorConfig.backColorAlpha=80;

            activatorStore.insertActivator(activatorConfig);
        }
    }

    private void initTabOptionDefaults(){
        // Runs only when no tab option row exists. Along with the row, it passes two colors under
        // "icon" to Utils.putInt and sets the "reboot" boolean preference to true.
        if (tabOptionStore.getTabOption()==null){
            Utils.putInt(context,"icon", "toolcolor",context.getResources().getColor(R.color.color_grey100));
            Utils.putInt(context,"icon", "toolcolorori",context.getResources().getColor(R.color.color_grey500));
            tabOptionConfig.anim=1;
            tabOptionConfig.name = 1;
            tabOptionConfig.iconSize = context.getResources().getDimensionPixelSize(R.dimen.service_default_itemsize);
            tabOptionConfig.nameSize =context.getResources().getInteger(R.integer.service_default_labelsize);
            tabOptionConfig.iconColor =context.getResources().getColor(R.color.color_grey800);
            tabOptionConfig.backColor =context.getResources().getColor(R.color.color_grey50);
            tabOptionConfig.nameColorOriginal =context.getResources().getColor(R.color.color_grey500);
            tabOptionConfig.backColorOriginal =context.getResources().getColor(R.color.color_grey500);
            tabOptionConfig.nameColorAlpha =100;
            tabOptionConfig.backColorAlpha =100;
            tabOptionConfig.columns =4;
            tabOptionConfig.appCheck =0;
            tabOptionConfig.rows =3;
            tabOptionConfig.autoFit =0;
            tabOptionConfig.center =1;
            Utils.saveBooleanPref(context, "reboot", true);
            tabOptionStore.insertTabOption(tabOptionConfig);
        }
    }

    /**
     * Load all the of the app's configs
     */
    public void loadAll() {
        // Each load replaces its cache with its store's result, which is null when row 1 does not
        // exist. So initDefaults must have run first, or the getters will finish the main
        // activity.
        this.loadArea();
        this.loadActivator();
        this.loadTabOptions();
    }

    /**
     * Loads all of the config options related to the area
     */
    public void loadArea(){
        areaConfig=areaStore.getArea();
    }

    public void loadActivator(){
        activatorConfig=activatorStore.getActivator();
    }

    public void loadTabOptions(){
        tabOptionConfig=tabOptionStore.getTabOption();
    }

    /**
     * Each step is skipped when its store already has row 1, so repeated calls insert nothing
     * more.
     */
    public void initDefaults(){
        initAreaDefaults();
        initActivatorDefaults();
        initTabOptionDefaults();
    }

    public AreaConfig getAreaConfig(){
        // finish only asks the activity to close and does not end this method, so null is still
        // returned here.
        if (areaConfig==null){
            AppController.mainActivity.finish();
        }
        return this.areaConfig;
    }

    public void saveArea(){
        // Writes the current cached areaConfig, including any changes made through the object that
        // getAreaConfig returned.
        areaStore.updateArea(areaConfig);
    }

    public ActivatorConfig getActivatorConfig(){
        if (activatorConfig==null){
            AppController.mainActivity.finish();
        }
        return this.activatorConfig;
    }

    public void saveActivator(){
        activatorStore.updateActivator(activatorConfig);
    }

    public void saveTabOptions(){
        tabOptionStore.updateTabOption(tabOptionConfig);
    }

    public TabOptionConfig getTabOptionConfig() {
        if (tabOptionConfig==null){
            AppController.mainActivity.finish();
        }
        return this.tabOptionConfig;
    }
}
