/*
 * Edits the size and position of three screen-edge areas (left, right, bottom), each kept as a V
 * set shown in portrait and an H set shown otherwise. A user change writes into the shared area
 * config, mirrors the value into an ActiveSetView2 preview overlay, saves with saveArea on a
 * worker thread, and notifies ServiceDrawer with an AREAREFRESH integer list whose first element
 * tells the kind of change. Construction runs initAll: config and screen size are read off the UI
 * thread, then views, slider ranges and values, and listeners are set up on it, in that order.
 */
package app.options.view;

import ace.jun.model.ConfigManager;
import ace.jun.ads.AppController;
import ace.jun.service.ServiceDrawer;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * From worker threads, view changes such as setEnabled, setProgress and the overlay setters are
 * posted through activity.runOnUiThread, while config fields are written directly on whichever
 * thread runs the change.
 */
public class ActiveSetView {

    /**
     * Expand icons, one per side and set; expandClickListener toggles the matching detail layout
     * and swaps the icon between the expand-more and expand-less drawables.
     */
    private ImageView iconExpandLeftV, iconExpandRightV, iconExpandBottomV,
            iconExpandLeftH, iconExpandRightH, iconExpandBottomH;
    private TextView tvLeftV, tvRightV, tvBottomV, tvLeftH, tvRightH, tvBottomH;
    /**
     * Copy buttons exist only for the left and right sides; each copies the opposite side of the
     * same set into its own side. The bottom sides have reset buttons but no copy button.
     */
    private ImageView importLeftV, importRightV, importLeftH, importRightH;
    private ImageView resetLeftV, resetRightV, resetBottomV,
            resetLeftH, resetRightH, resetBottomH;
    /**
     * Master switch; setAreaEnabled(false) disables the six side switches but never this one, so
     * the whole area can always be turned back on.
     */
    private SwitchCompat switchActiveArea;
    private SwitchCompat switchLeftV, switchRightV, switchBottomV,
            switchLeftH, switchRightH, switchBottomH;
    /**
     * Eighteen sliders: height, width and position for each of three sides in both sets. Their
     * progress is stored in the config unchanged, and their ranges come from setSeekMax.
     */
    private SeekBar seekLeftHeightV, seekLeftWidthV, seekLeftPositionV,
            seekRightHeightV, seekRightWidthV, seekRightPositionV,
            seekBottomHeightV, seekBottomWidthV, seekBottomPositionV,
            seekLeftHeightH, seekLeftWidthH, seekLeftPositionH,
            seekRightHeightH, seekRightWidthH, seekRightPositionH,
            seekBottomHeightH, seekBottomWidthH, seekBottomPositionH;
    private TextView tvVertical, tvHorizontal;
    /**
     * Read once in initValues. Slider maxima, reset positions and the offset calls all use these
     * cached values, and this class never reads them again after rotation. The V side sliders
     * measure against screenWidth, the H side sliders against screenHeight, and the bottom sliders
     * the other way round.
     */
    private int screenWidth, screenHeight;
    private MainActivity activity;
    private Resources resources;
    /**
     * Shared config from AppController; every edit goes to getAreaConfig() fields in memory and
     * becomes persistent only when saveArea runs.
     */
    private ConfigManager settings;
    private LinearLayout llVertical, llHorizontal;
    private CardView cardLeftV, cardRightV, cardBottomV,
            cardLeftH, cardRightH, cardBottomH;
    /**
     * Detail layouts that the expand icons collapse and show; hiding one changes nothing in the
     * config.
     */
    private LinearLayout llLeftV, llRightV, llBottomV, llLeftH, llRightH, llBottomH;
    private final String tag = "ActiveSetVew";
    /**
     * Only changes views and writes no config. A detail layout that is VISIBLE is set to GONE with
     * the expand-more icon. In any other state, GONE or INVISIBLE, it is shown with the
     * expand-less icon. The source is compared by identity, so only the six expand icons have an
     * effect.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iconExpandLeftV) {
                if (llLeftV.getVisibility() == View.VISIBLE) {
                    iconExpandLeftV.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
                    llLeftV.setVisibility(View.GONE);
                } else {
                    iconExpandLeftV.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
                    llLeftV.setVisibility(View.VISIBLE);
                }
            } else if (v == iconExpandRightV) {
                if (llRightV.getVisibility() == View.VISIBLE) {
                    iconExpandRightV.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
                    llRightV.setVisibility(View.GONE);
                } else {
                    iconExpandRightV.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
                    llRightV.setVisibility(View.VISIBLE);
                }
            } else if (v == iconExpandBottomV) {
                if (llBottomV.getVisibility() == View.VISIBLE) {
                    iconExpandBottomV.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
                    llBottomV.setVisibility(View.GONE);
                } else {
                    iconExpandBottomV.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
                    llBottomV.setVisibility(View.VISIBLE);
                }
            } else if (v == iconExpandLeftH) {
                if (llLeftH.getVisibility() == View.VISIBLE) {
                    iconExpandLeftH.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
                    llLeftH.setVisibility(View.GONE);
                } else {
                    iconExpandLeftH.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
                    llLeftH.setVisibility(View.VISIBLE);
                }
            } else if (v == iconExpandRightH) {
                if (llRightH.getVisibility() == View.VISIBLE) {
                    iconExpandRightH.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
                    llRightH.setVisibility(View.GONE);
                } else {
                    iconExpandRightH.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
                    llRightH.setVisibility(View.VISIBLE);
                }
            } else if (v == iconExpandBottomH) {
                if (llBottomH.getVisibility() == View.VISIBLE) {
                    iconExpandBottomH.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
                    llBottomH.setVisibility(View.GONE);
                } else {
                    iconExpandBottomH.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
                    llBottomH.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * A tap on a side title is forwarded through onTitleClicked to the matching switch, so titles
     * act as larger tap targets for the switches.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTitleClicked(v);
        }
    };
    /**
     * Taken from the root view in the constructor; used for resources, Utils.isPortrait and
     * starting ServiceDrawer.
     */
    private Context context;
    /**
     * Listener for the master switch only. It applies the new state to the screen right away on
     * the UI thread, then saves and notifies the service on a worker thread.
     */
    CompoundButton.OnCheckedChangeListener enableSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
            // A progress message is set only when turning the area on; turning it off sets none.
            if (checked)
                AppController.setProgressMessage(context.getResources().getString(R.string.dia_applying));
            // The switch stays disabled until the worker thread has saved and sent its intent, so
            // a second toggle cannot start another save before this one ends.
            buttonView.setEnabled(false);
            // The flag is stored before setAreaEnabled because its enabled branch calls
            // refreshAreaViews, which reads areaEnabled from the config rather than from the
            // argument.
            settings.getAreaConfig().areaEnabled = Utils.toFlag(checked);
            setAreaEnabled(checked);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    settings.saveArea();
                    // Payload is [6, flag], for example [6, Utils.toFlag(true)] when switching on.
                    // It is sent after the save has finished, whereas the side switches send
                    // theirs before the save completes.
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    arrayList.add(6);
                    arrayList.add(Utils.toFlag(checked));
                    Intent serviceIntent = new Intent(context, ServiceDrawer.class);
                    serviceIntent.putIntegerArrayListExtra("AREAREFRESH", arrayList);
                    context.startService(serviceIntent);

                    // Re-enabling goes back to the UI thread because it changes view state from
                    // this worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonView.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    };
    /**
     * Root of the settings layout. Every view is looked up under it, it queues the deferred setup
     * and orientation work, and it is the reference view passed to Utils.toOffsetX and toOffsetY.
     */
    private View rootView;
    /**
     * Shared by the six side switches; onSwitchToggled tells them apart by view id.
     */
    CompoundButton.OnCheckedChangeListener areaSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSwitchToggled(buttonView, isChecked);
        }
    };
    /**
     * One listener for all eighteen sliders; it dispatches on view id in onSeekChanged and
     * sendSeekRefresh.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the config and overlay. Programmatic setProgress calls from
            // setSeekProgress, the reset methods and the copy methods arrive with fromUser false
            // and are ignored here, so those paths set the overlay themselves.
            if (fromUser)
                onSeekChanged(seekBar, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Saving and notifying happen once per drag, when the finger lifts, not on each progress
        // step. The bar is disabled on the UI thread, the config is saved and the final progress
        // sent from this worker thread, and then the bar is re-enabled.
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(false);
                        }
                    });
                    // Saves the whole area config, which already holds the final value written by
                    // onSeekChanged during the drag.
                    settings.saveArea();
                    sendSeekRefresh(seekBar, seekBar.getProgress());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    };
    /**
     * Preview overlay. This class only calls its setters, giving it heights, widths, visibilities
     * and positions that have already been shifted by the offset helpers.
     */
    private ActiveSetView2 overlay;
    /**
     * Matches by view id and asks for confirmation before anything changes. The V and H buttons of
     * one side build the same message, so the dialog text does not say which set is reset.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == resetLeftV.getId())
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_left)), v);
            else if (v.getId() == resetRightV.getId())
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_right)), v);
            else if (v.getId() == resetBottomV.getId())
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_bottom)), v);
            else if (v.getId() == resetLeftH.getId())
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_left)), v);
            else if (v.getId() == resetRightH.getId())
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_right)), v);
            else if (v.getId() == resetBottomH.getId())
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_bottom)), v);
        }
    };
    private View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each message names the opposite side as the source: the left buttons copy from the
            // right and the right buttons from the left. importAreaAsync dispatches the same way.
            if (v.getId() == importLeftV.getId())
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_right)), v);
            else if (v.getId() == importRightV.getId())
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_left)), v);
            else if (v.getId() == importLeftH.getId())
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_right)), v);
            else if (v.getId() == importRightH.getId())
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_left)), v);
        }
    };

    /**
     * Returns before any view is bound. initAll finishes on a worker thread and then a UI-thread
     * runnable, and until that runnable has run, activity, the switches and the sliders are null,
     * so onConfigurationChanged and the dialogs must not be reached earlier.
     */
    public ActiveSetView(View normalContentActiveArea, ActiveSetView2 overlayView) {
        AppLog.logDebug(tag, "ActiveSetView");
        this.context = normalContentActiveArea.getContext();
        this.rootView = normalContentActiveArea;
        this.overlay = overlayView;
        initAll();
    }

    /**
     * Two phases: plain value lookups on a new thread, then all view work posted to the UI thread
     * once activity is known.
     */
    private void initAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs first because it assigns activity, which the next line needs for
                // runOnUiThread.
                initValues();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters here. initSeekBars needs the resources and screen size set
                        // in initValues, and initListeners needs every view field bound by the two
                        // calls before it. Listeners are attached last, so the setChecked and
                        // setProgress calls made during setup trigger no saves or intents.
                        initViews();
                        initSeekBars();
                        initListeners();
                    }
                });
            }
        }).start();
    }

    /**
     * performClick toggles the matching switch, so the change runs through areaSwitchListener just
     * like a direct tap. Titles are disabled together with the switches in setAreaEnabled(false),
     * so a disabled area ignores title taps as well.
     */
    private void onTitleClicked(View v) {
        if (v.getId() == tvLeftV.getId())
            switchLeftV.performClick();
        else if (v.getId() == tvRightV.getId())
            switchRightV.performClick();
        else if (v.getId() == tvBottomV.getId())
            switchBottomV.performClick();
        else if (v.getId() == tvLeftH.getId())
            switchLeftH.performClick();
        else if (v.getId() == tvRightH.getId())
            switchRightH.performClick();
        else if (v.getId() == tvBottomH.getId())
            switchBottomH.performClick();
    }

    /**
     * For one switch, updates the overlay's position and visibility for that side, stores VISIBLE
     * or GONE in the side's config field, and turns that side's three sliders on or off. It then
     * saves on a worker thread and notifies the service.
     */
    private void onSwitchToggled(final CompoundButton switchButton, final boolean isChecked) {
        switchButton.setEnabled(false);
        // The same value goes to the overlay, the config field and the intent; turning a switch
        // off yields View.GONE in all three.
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        // Identifies the switch in the intent. The left portrait side keeps this initial 0, and
        // right V, bottom V, left H, right H and bottom H set 1 to 5, the same side numbering the
        // reset intents use. The master branch sets 6.
        int type = 0;

        // Master-switch branch: stores the flag, then lets refreshAreaViews enable the current
        // set's sliders according to their switches.
        if (switchButton.getId() == switchActiveArea.getId()) {
            AppLog.logDebug(tag, "sw_enable : " + isChecked);
            type = 6;
            settings.getAreaConfig().areaEnabled = Utils.toFlag(isChecked);
            refreshAreaViews(Utils.isPortrait(context));
        } else if (switchButton.getId() == switchLeftV.getId()) {
            AppLog.logDebug(tag, "sw_leftV : " + isChecked);
            // Position is pushed before visibility, so the side becomes visible at its stored
            // place. The overlay gets the slider value minus the offset returned by
            // Utils.toOffsetX for the cached screen width.
            overlay.setLeftPosition(settings.getAreaConfig().leftPositionV - Utils.toOffsetX(rootView, screenWidth));
            overlay.setLeftVisibility(visibility);
            settings.getAreaConfig().leftV = isChecked ? View.VISIBLE : View.GONE;
            setLeftVEnabled(isChecked);
        } else if (switchButton.getId() == switchRightV.getId()) {
            overlay.setRightPosition(settings.getAreaConfig().rightPositionV - Utils.toOffsetX(rootView, screenWidth));
            AppLog.logDebug(tag, "sw_rightV : " + isChecked);
            type = 1;
            overlay.setRightVisibility(visibility);
            settings.getAreaConfig().rightV = isChecked ? View.VISIBLE : View.GONE;
            setRightVEnabled(isChecked);
        } else if (switchButton.getId() == switchBottomV.getId()) {
            AppLog.logDebug(tag, "sw_bottomV : " + isChecked);
            type = 2;
            overlay.setBottomPosition(settings.getAreaConfig().bottomPositionV - Utils.toOffsetY(rootView, screenHeight));
            overlay.setBottomVisibility(visibility);
            settings.getAreaConfig().bottomV = isChecked ? View.VISIBLE : View.GONE;
            setBottomVEnabled(isChecked);
        } else if (switchButton.getId() == switchLeftH.getId()) {
            AppLog.logDebug(tag, "sw_leftH : " + isChecked);
            type = 3;
            // The landscape sides pass screenHeight to the offset helpers where the portrait sides
            // pass screenWidth, and the bottom side swaps the two the other way, as in setSeekMax.
            overlay.setLeftPosition(settings.getAreaConfig().leftPositionH - Utils.toOffsetX(rootView, screenHeight));
            overlay.setLeftVisibility(visibility);
            settings.getAreaConfig().leftH = isChecked ? View.VISIBLE : View.GONE;
            setLeftHEnabled(isChecked);
        } else if (switchButton.getId() == switchRightH.getId()) {
            AppLog.logDebug(tag, "sw_rightH : " + isChecked);
            type = 4;
            overlay.setRightPosition(settings.getAreaConfig().rightPositionH - Utils.toOffsetX(rootView, screenHeight));
            overlay.setRightVisibility(visibility);
            settings.getAreaConfig().rightH = isChecked ? View.VISIBLE : View.GONE;
            setRightHEnabled(isChecked);
        } else if (switchButton.getId() == switchBottomH.getId()) {
            AppLog.logDebug(tag, "sw_bottomH : " + isChecked);
            type = 5;
            overlay.setBottomPosition(settings.getAreaConfig().bottomPositionH - Utils.toOffsetY(rootView, screenWidth));
            settings.getAreaConfig().bottomH = isChecked ? View.VISIBLE : View.GONE;
            overlay.setBottomVisibility(visibility);
            setBottomHEnabled(isChecked);
        }

        // Only the save runs on the worker thread, and the switch is re-enabled after it finishes.
        // The service intent below is sent at once from the UI thread, without waiting for the
        // save.
        new Thread(new Runnable() {
            @Override
            public void run() {
                settings.saveArea();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchButton.setEnabled(true);
                    }
                });
            }
        }).start();

        // Payload is [1, type, visibility]; switching the portrait bottom side off sends [1, 2,
        // View.GONE].
        ArrayList<Integer> intentExtra = new ArrayList<>();
        intentExtra.add(1);
        intentExtra.add(type);
        intentExtra.add(visibility);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", intentExtra);
        context.startService(serviceIntent);
    }

    /**
     * Runs on every user progress step. It pushes the value to the overlay and writes it into the
     * config in memory only; saving and notifying wait for onStopTrackingTouch. A slider outside
     * the eighteen matches no branch and changes nothing.
     */
    private void onSeekChanged(final SeekBar seekBar, final int progress) {

        if (seekBar.getId() == seekLeftHeightV.getId()) {
            AppLog.logDebug(tag, "sb_heightLV : " + progress);
            overlay.setLeftHeight(progress);
            // A side's height change also re-sends its stored position to the overlay, and for the
            // bottom side a width change does the same, so the length along the edge and the
            // position are applied together.
            overlay.setLeftPosition(settings.getAreaConfig().leftPositionV - Utils.toOffsetX(rootView, screenWidth));
            settings.getAreaConfig().leftHeightV = progress;
        } else if (seekBar.getId() == seekLeftWidthV.getId()) {
            AppLog.logDebug(tag, "sb_widthLV : " + progress);
            overlay.setLeftWidth(progress);
            settings.getAreaConfig().leftWidthV = progress;
        } else if (seekBar.getId() == seekLeftPositionV.getId()) {
            AppLog.logDebug(tag, "sb_positionLV : " + progress);
            // Positions are stored as raw slider progress and converted only for the overlay. With
            // an offset of 60, progress 540 places the left side at 480 while 540 is stored.
            overlay.setLeftPosition(progress - Utils.toOffsetX(rootView, screenWidth));
            settings.getAreaConfig().leftPositionV = progress;
        } else if (seekBar.getId() == seekRightHeightV.getId()) {
            AppLog.logDebug(tag, "sb_heightRV : " + progress);
            overlay.setRightHeight(progress);
            overlay.setRightPosition(settings.getAreaConfig().rightPositionV - Utils.toOffsetX(rootView, screenWidth));
            settings.getAreaConfig().rightHeightV = progress;
        } else if (seekBar.getId() == seekRightWidthV.getId()) {
            AppLog.logDebug(tag, "sb_widthRV : " + progress);
            overlay.setRightWidth(progress);
            settings.getAreaConfig().rightWidthV = progress;
        } else if (seekBar.getId() == seekRightPositionV.getId()) {
            AppLog.logDebug(tag, "sb_positionRV : " + progress);
            overlay.setRightPosition(progress - Utils.toOffsetX(rootView, screenWidth));
            settings.getAreaConfig().rightPositionV = progress;
        } else if (seekBar.getId() == seekBottomHeightV.getId()) {
            AppLog.logDebug(tag, "sb_heightBV : " + progress);
            overlay.setBottomHeight(progress);
            settings.getAreaConfig().bottomHeightV = progress;
        } else if (seekBar.getId() == seekBottomWidthV.getId()) {
            AppLog.logDebug(tag, "sb_widthBV : " + progress);
            overlay.setBottomWidth(progress);
            // Bottom portrait: the width is the length along the edge, so its position is re-sent
            // using toOffsetY with screenHeight, matching the position branch below.
            overlay.setBottomPosition(settings.getAreaConfig().bottomPositionV - Utils.toOffsetY(rootView, screenHeight));
            settings.getAreaConfig().bottomWidthV = progress;
        } else if (seekBar.getId() == seekBottomPositionV.getId()) {
            AppLog.logDebug(tag, "sb_positionBV : " + progress);
            overlay.setBottomPosition(progress - Utils.toOffsetY(rootView, screenHeight));
            settings.getAreaConfig().bottomPositionV = progress;
        } else if (seekBar.getId() == seekLeftHeightH.getId()) {
            AppLog.logDebug(tag, "sb_heightLH : " + progress);
            overlay.setLeftHeight(progress);
            overlay.setLeftPosition(settings.getAreaConfig().leftPositionH - Utils.toOffsetX(rootView, screenHeight));
            settings.getAreaConfig().leftHeightH = progress;
        } else if (seekBar.getId() == seekLeftWidthH.getId()) {
            AppLog.logDebug(tag, "sb_widthLH : " + progress);
            overlay.setLeftWidth(progress);
            settings.getAreaConfig().leftWidthH = progress;
        } else if (seekBar.getId() == seekLeftPositionH.getId()) {
            AppLog.logDebug(tag, "sb_positionLH : " + progress);
            overlay.setLeftPosition(progress - Utils.toOffsetX(rootView, screenHeight));
            settings.getAreaConfig().leftPositionH = progress;
        } else if (seekBar.getId() == seekRightHeightH.getId()) {
            AppLog.logDebug(tag, "sb_heightRH : " + progress);
            overlay.setRightHeight(progress);
            overlay.setRightPosition(settings.getAreaConfig().rightPositionH - Utils.toOffsetX(rootView, screenHeight));
            settings.getAreaConfig().rightHeightH = progress;
        } else if (seekBar.getId() == seekRightWidthH.getId()) {
            AppLog.logDebug(tag, "sb_widthRH : " + progress);
            overlay.setRightWidth(progress);
            settings.getAreaConfig().rightWidthH = progress;
        } else if (seekBar.getId() == seekRightPositionH.getId()) {
            AppLog.logDebug(tag, "sb_positionRH : " + progress);
            overlay.setRightPosition(progress - Utils.toOffsetX(rootView, screenHeight));
            settings.getAreaConfig().rightPositionH = progress;
        } else if (seekBar.getId() == seekBottomHeightH.getId()) {
            AppLog.logDebug(tag, "sb_heightBH : " + progress);
            overlay.setBottomHeight(progress);
            settings.getAreaConfig().bottomHeightH = progress;
        } else if (seekBar.getId() == seekBottomWidthH.getId()) {
            AppLog.logDebug(tag, "sb_widthBH : " + progress);
            overlay.setBottomWidth(progress);
            overlay.setBottomPosition(settings.getAreaConfig().bottomPositionH - Utils.toOffsetY(rootView, screenWidth));
            settings.getAreaConfig().bottomWidthH = progress;
        } else if (seekBar.getId() == seekBottomPositionH.getId()) {
            AppLog.logDebug(tag, "sb_positionBH : " + progress);
            overlay.setBottomPosition(progress - Utils.toOffsetY(rootView, screenWidth));
            settings.getAreaConfig().bottomPositionH = progress;
        }
    }

    /**
     * Enables each side's sliders in the chosen set to match its switch, but only while
     * areaEnabled is set in the config; otherwise the sliders keep their current state. Sliders of
     * the other set are left alone. The layout switch at the end runs in both cases and follows
     * Utils.isPortrait, not the argument.
     */
    private void refreshAreaViews(boolean isVerticalMode) {
        AppLog.logDebug(tag, "refreshAreaViews");
        if (Utils.isEnabled(settings.getAreaConfig().areaEnabled)) {
            if (isVerticalMode) {
                if (switchLeftV.isChecked())
                    setLeftVEnabled(true);
                else
                    setLeftVEnabled(false);

                if (switchRightV.isChecked())
                    setRightVEnabled(true);
                else
                    setRightVEnabled(false);

                if (switchBottomV.isChecked())
                    setBottomVEnabled(true);
                else
                    setBottomVEnabled(false);
            } else {
                if (switchLeftH.isChecked())
                    setLeftHEnabled(true);
                else
                    setLeftHEnabled(false);

                if (switchRightH.isChecked())
                    setRightHEnabled(true);
                else
                    setRightHEnabled(false);

                if (switchBottomH.isChecked())
                    setBottomHEnabled(true);
                else
                    setBottomHEnabled(false);
            }
        }
        // Runs even when the area is disabled, so the shown set still follows the current
        // orientation.
        updateLayoutVisibility();
    }

    /**
     * Runs on the worker thread from initAll. It reads AppController's static mainActivity and
     * configHolder, so both must already be set when this view is constructed.
     */
    private void initValues() {
        AppLog.logDebug(tag, "initValue");
        activity = AppController.mainActivity;
        resources = context.getResources();
        settings = AppController.configHolder;
        screenWidth = Utils.getScreenWidth(activity);
        screenHeight = Utils.getScreenHeight(activity);
    }


    /**
     * Disables the tapped button, applies the matching reset on this worker thread, saves, and
     * re-enables the button. The reset methods set the config fields here before returning, so the
     * save covers the new values even if their slider and overlay updates posted to the UI thread
     * have not run yet.
     */
    private void resetAreaAsync(final View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(false);
                    }
                });
                if (v.getId() == resetLeftV.getId())
                    resetLeftV();
                else if (v.getId() == resetRightV.getId())
                    resetRightV();
                else if (v.getId() == resetBottomV.getId())
                    resetBottomV();
                else if (v.getId() == resetLeftH.getId())
                    resetLeftH();
                else if (v.getId() == resetRightH.getId())
                    resetRightH();
                else if (v.getId() == resetBottomH.getId())
                    resetBottomH();
                settings.saveArea();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                });
            }
        }).start();
    }


    /**
     * Maps each slider to a type from 6 to 23 in a fixed order: the portrait left, right and
     * bottom trios (height, width, position), then the landscape trios. Payload is [0, type,
     * progress]; releasing the portrait right width slider at 120 sends [0, 10, 120]. A slider not
     * listed leaves type at 0.
     */
    private void sendSeekRefresh(final SeekBar seekBar, final int progress) {
        int type = 0;
        if (seekBar.getId() == seekLeftHeightV.getId())
            type = 6;
        else if (seekBar.getId() == seekLeftWidthV.getId())
            type = 7;
        else if (seekBar.getId() == seekLeftPositionV.getId())
            type = 8;
        else if (seekBar.getId() == seekRightHeightV.getId())
            type = 9;
        else if (seekBar.getId() == seekRightWidthV.getId())
            type = 10;
        else if (seekBar.getId() == seekRightPositionV.getId())
            type = 11;
        else if (seekBar.getId() == seekBottomHeightV.getId())
            type = 12;
        else if (seekBar.getId() == seekBottomWidthV.getId())
            type = 13;
        else if (seekBar.getId() == seekBottomPositionV.getId())
            type = 14;
        else if (seekBar.getId() == seekLeftHeightH.getId())
            type = 15;
        else if (seekBar.getId() == seekLeftWidthH.getId())
            type = 16;
        else if (seekBar.getId() == seekLeftPositionH.getId())
            type = 17;
        else if (seekBar.getId() == seekRightHeightH.getId())
            type = 18;
        else if (seekBar.getId() == seekRightWidthH.getId())
            type = 19;
        else if (seekBar.getId() == seekRightPositionH.getId())
            type = 20;
        else if (seekBar.getId() == seekBottomHeightH.getId())
            type = 21;
        else if (seekBar.getId() == seekBottomWidthH.getId())
            type = 22;
        else if (seekBar.getId() == seekBottomPositionH.getId())
            type = 23;
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(0);
        dataApp.add(type);
        dataApp.add(progress);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Covers only the three left portrait sliders; the switch, title and buttons of that side are
     * handled in setAreaEnabled.
     */
    private void setLeftVEnabled(boolean isEnable) {
        seekLeftHeightV.setEnabled(isEnable);
        seekLeftWidthV.setEnabled(isEnable);
        seekLeftPositionV.setEnabled(isEnable);
    }

    /**
     * Binds every view except the sliders, sets the switch states from the config, and wires the
     * two orientation tabs. The switches are checked here, before initListeners attaches their
     * listeners, so restoring saved state sends no intents.
     */
    private void initViews() {
        AppLog.logDebug(tag, "initSwitch");
        switchActiveArea = (SwitchCompat) rootView.findViewById(R.id.sw_activearea);
        llVertical = (LinearLayout) rootView.findViewById(R.id.ll_vertical);
        llHorizontal = (LinearLayout) rootView.findViewById(R.id.ll_horizontal);
        switchLeftV = (SwitchCompat) rootView.findViewById(R.id.sw_leftv);
        switchRightV = (SwitchCompat) rootView.findViewById(R.id.sw_rightv);
        switchBottomV = (SwitchCompat) rootView.findViewById(R.id.sw_bottomv);
        switchLeftH = (SwitchCompat) rootView.findViewById(R.id.sw_lefth);
        switchRightH = (SwitchCompat) rootView.findViewById(R.id.sw_righth);
        switchBottomH = (SwitchCompat) rootView.findViewById(R.id.sw_bottomh);
        cardLeftV = (CardView) rootView.findViewById(R.id.cv_leftv);
        cardRightV = (CardView) rootView.findViewById(R.id.cv_rightv);
        cardBottomV = (CardView) rootView.findViewById(R.id.cv_bottomv);
        cardLeftH = (CardView) rootView.findViewById(R.id.cv_lefth);
        cardRightH = (CardView) rootView.findViewById(R.id.cv_righth);
        cardBottomH = (CardView) rootView.findViewById(R.id.cv_bottomh);
        llLeftV = (LinearLayout) rootView.findViewById(R.id.ll_leftV);
        llRightV = (LinearLayout) rootView.findViewById(R.id.ll_rightV);
        llBottomV = (LinearLayout) rootView.findViewById(R.id.ll_bottomV);
        llLeftH = (LinearLayout) rootView.findViewById(R.id.ll_leftH);
        llRightH = (LinearLayout) rootView.findViewById(R.id.ll_rightH);
        llBottomH = (LinearLayout) rootView.findViewById(R.id.ll_bottomH);
        iconExpandLeftV = (ImageView) rootView.findViewById(R.id.iv_expendleftV);
        iconExpandRightV = (ImageView) rootView.findViewById(R.id.iv_expendrightV);
        iconExpandBottomV = (ImageView) rootView.findViewById(R.id.iv_expendbottomV);
        iconExpandLeftH = (ImageView) rootView.findViewById(R.id.iv_expendleftH);
        iconExpandRightH = (ImageView) rootView.findViewById(R.id.iv_expendrightH);
        iconExpandBottomH = (ImageView) rootView.findViewById(R.id.iv_expendbottomH);
        tvLeftV = (TextView) rootView.findViewById(R.id.tv_leftv);
        tvRightV = (TextView) rootView.findViewById(R.id.tv_rightv);
        tvBottomV = (TextView) rootView.findViewById(R.id.tv_bottomv);
        tvLeftH = (TextView) rootView.findViewById(R.id.tv_lefth);
        tvRightH = (TextView) rootView.findViewById(R.id.tv_righth);
        tvBottomH = (TextView) rootView.findViewById(R.id.tv_bottomh);
        importLeftV = (ImageView) rootView.findViewById(R.id.iv_importLV);
        resetLeftV = (ImageView) rootView.findViewById(R.id.iv_resetLV);
        importRightV = (ImageView) rootView.findViewById(R.id.iv_importRV);
        resetRightV = (ImageView) rootView.findViewById(R.id.iv_resetRV);
        resetBottomV = (ImageView) rootView.findViewById(R.id.iv_resetBV);
        importLeftH = (ImageView) rootView.findViewById(R.id.iv_importLH);
        resetLeftH = (ImageView) rootView.findViewById(R.id.iv_resetLH);
        importRightH = (ImageView) rootView.findViewById(R.id.iv_importRH);
        resetRightH = (ImageView) rootView.findViewById(R.id.iv_resetRH);
        resetBottomH = (ImageView) rootView.findViewById(R.id.iv_resetBH);
        tvVertical = (TextView) rootView.findViewById(R.id.bt_vertical);
        tvHorizontal = (TextView) rootView.findViewById(R.id.bt_horizontal);
        // Switch states come from the config: areaEnabled through Utils.isEnabled, and each side's
        // stored visibility through Utils.isVisibleValue.
        switchActiveArea.setChecked(Utils.isEnabled(settings.getAreaConfig().areaEnabled));
        switchLeftV.setChecked(Utils.isVisibleValue(settings.getAreaConfig().leftV));
        switchRightV.setChecked(Utils.isVisibleValue(settings.getAreaConfig().rightV));
        switchBottomV.setChecked(Utils.isVisibleValue(settings.getAreaConfig().bottomV));
        switchLeftH.setChecked(Utils.isVisibleValue(settings.getAreaConfig().leftH));
        switchRightH.setChecked(Utils.isVisibleValue(settings.getAreaConfig().rightH));
        switchBottomH.setChecked(Utils.isVisibleValue(settings.getAreaConfig().bottomH));
        // Deferred with post because setAreaEnabled touches the slider fields, which initSeekBars
        // assigns only after this method returns within the same UI-thread runnable.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                setAreaEnabled(Utils.isEnabled(settings.getAreaConfig().areaEnabled));
            }
        });
        // Hands orientation back to the sensor after a forced switch
        final Runnable sensorOrientation = new Runnable() {
            @Override
            public void run() {
                AppController.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        };
        tvVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rotation of 0 or 180 counts as portrait already, and the tap does nothing; any
                // other rotation forces portrait.
                final int requestedOrientation = AppController.mainActivity.getWindowManager().getDefaultDisplay().getRotation();
                switch (requestedOrientation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        return;
                }
                // Both tabs are cleared because a pending restore may have been posted on either
                // of them. Another tap therefore restarts the 3000 ms window instead of queueing a
                // second restore.
                tvVertical.removeCallbacks(sensorOrientation);
                tvHorizontal.removeCallbacks(sensorOrientation);
                AppController.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Highlights the tab at once. When the configuration change is handled,
                // refreshAreaViews calls updateLayoutVisibility, which restyles both tabs from the
                // new orientation.
                tvVertical.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
                // After 3000 ms the requested orientation returns to SCREEN_ORIENTATION_SENSOR, so
                // the forced orientation holds only for that window.
                v.postDelayed(sensorOrientation, 3000);
            }
        });
        tvHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rotation of 90 or 270 counts as landscape already; otherwise this mirrors the
                // portrait tab with SCREEN_ORIENTATION_LANDSCAPE.
                final int requestedOrientation = AppController.mainActivity.getWindowManager().getDefaultDisplay().getRotation();
                switch (requestedOrientation) {
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        return;
                }
                tvVertical.removeCallbacks(sensorOrientation);
                tvHorizontal.removeCallbacks(sensorOrientation);
                AppController.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                tvHorizontal.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
                v.postDelayed(sensorOrientation, 3000);
            }
        });

        iconExpandLeftV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Same flow as resetAreaAsync: disable the tapped button on the UI thread, copy the opposite
     * side's three values into the tapped side, save, re-enable. A right button copies left into
     * right, and a left button copies right into left, within the same set.
     */
    private void importAreaAsync(final View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(false);
                    }
                });
                if (v.getId() == importRightV.getId())
                    mirrorLeftVToRightV();
                else if (v.getId() == importLeftV.getId())
                    mirrorRightVToLeftV();
                else if (v.getId() == importRightH.getId())
                    mirrorLeftHToRightH();
                else if (v.getId() == importLeftH.getId())
                    mirrorRightHToLeftH();
                settings.saveArea();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private void setRightVEnabled(boolean isEnable) {
        seekRightHeightV.setEnabled(isEnable);
        seekRightWidthV.setEnabled(isEnable);
        seekRightPositionV.setEnabled(isEnable);
    }

    /**
     * Pushes all three sides of the current orientation's set from the config to the overlay,
     * shifting positions with the offset helpers. Visibility is applied only while the area is
     * enabled, so after setAreaEnabled(false) the sides stay INVISIBLE even though their sizes are
     * updated.
     */
    private void refreshArea() {
        AppLog.logDebug("FT", "refreshArea");
        if (Utils.isPortrait(context)) {
            overlay.setLeftHeight(settings.getAreaConfig().leftHeightV);
            overlay.setLeftWidth(settings.getAreaConfig().leftWidthV);
            overlay.setLeftPosition(settings.getAreaConfig().leftPositionV - Utils.toOffsetX(rootView, screenWidth));
            overlay.setRightHeight(settings.getAreaConfig().rightHeightV);
            overlay.setRightWidth(settings.getAreaConfig().rightWidthV);
            overlay.setRightPosition(settings.getAreaConfig().rightPositionV - Utils.toOffsetX(rootView, screenWidth));
            overlay.setBottomHeight(settings.getAreaConfig().bottomHeightV);
            overlay.setBottomWidth(settings.getAreaConfig().bottomWidthV);
            overlay.setBottomPosition(settings.getAreaConfig().bottomPositionV - Utils.toOffsetY(rootView, screenHeight));
        } else {
            overlay.setLeftHeight(settings.getAreaConfig().leftHeightH);
            overlay.setLeftWidth(settings.getAreaConfig().leftWidthH);
            overlay.setLeftPosition(settings.getAreaConfig().leftPositionH - Utils.toOffsetX(rootView, screenHeight));
            overlay.setRightHeight(settings.getAreaConfig().rightHeightH);
            overlay.setRightWidth(settings.getAreaConfig().rightWidthH);
            overlay.setRightPosition(settings.getAreaConfig().rightPositionH - Utils.toOffsetX(rootView, screenHeight));
            overlay.setBottomHeight(settings.getAreaConfig().bottomHeightH);
            overlay.setBottomWidth(settings.getAreaConfig().bottomWidthH);
            overlay.setBottomPosition(settings.getAreaConfig().bottomPositionH - Utils.toOffsetY(rootView, screenWidth));
        }
        // Visibility values are the stored View constants, VISIBLE or GONE, exactly as
        // onSwitchToggled wrote them.
        if (Utils.isEnabled(settings.getAreaConfig().areaEnabled))
            if (Utils.isPortrait(context)) {
                overlay.setLeftVisibility(settings.getAreaConfig().leftV);
                overlay.setRightVisibility(settings.getAreaConfig().rightV);
                overlay.setBottomVisibility(settings.getAreaConfig().bottomV);
            } else {
                overlay.setLeftVisibility(settings.getAreaConfig().leftH);
                overlay.setRightVisibility(settings.getAreaConfig().rightH);
                overlay.setBottomVisibility(settings.getAreaConfig().bottomH);
            }
    }

    private void setBottomVEnabled(boolean isEnable) {
        seekBottomHeightV.setEnabled(isEnable);
        seekBottomWidthV.setEnabled(isEnable);
        seekBottomPositionV.setEnabled(isEnable);
    }

    /**
     * Shows exactly one of the two set layouts, chosen by Utils.isPortrait. The matching tab gets
     * grey50 text and the focus selector, and the other gets the normal text color and selector.
     */
    private void updateLayoutVisibility() {
        if (Utils.isPortrait(context)) {
            llVertical.setVisibility(View.VISIBLE);
            llHorizontal.setVisibility(View.GONE);
            tvVertical.setTextColor(resources.getColor(R.color.color_grey50));
            tvVertical.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
            tvHorizontal.setTextColor(resources.getColor(R.color.color_settingtext));
            tvHorizontal.setBackground(resources.getDrawable(R.drawable.setting_normalselector));
        } else {
            llVertical.setVisibility(View.GONE);
            llHorizontal.setVisibility(View.VISIBLE);
            tvHorizontal.setTextColor(resources.getColor(R.color.color_grey50));
            tvHorizontal.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
            tvVertical.setTextColor(resources.getColor(R.color.color_settingtext));
            tvVertical.setBackground(resources.getDrawable(R.drawable.setting_normalselector));
        }
    }

    private void setLeftHEnabled(boolean isEnable) {
        seekLeftHeightH.setEnabled(isEnable);
        seekLeftWidthH.setEnabled(isEnable);
        seekLeftPositionH.setEnabled(isEnable);
    }

    /**
     * Binds the eighteen sliders and then loads them.
     */
    private void initSeekBars() {
        AppLog.logDebug(tag, "initSeekbar");
        seekLeftHeightV = (SeekBar) rootView.findViewById(R.id.sb_leftheightv);
        seekLeftWidthV = (SeekBar) rootView.findViewById(R.id.sb_leftwidthv);
        seekLeftPositionV = (SeekBar) rootView.findViewById(R.id.sb_leftpositionv);
        seekRightHeightV = (SeekBar) rootView.findViewById(R.id.sb_rightheightv);
        seekRightWidthV = (SeekBar) rootView.findViewById(R.id.sb_rightwidthv);
        seekRightPositionV = (SeekBar) rootView.findViewById(R.id.sb_rightpositionv);
        seekBottomHeightV = (SeekBar) rootView.findViewById(R.id.sb_bottomheightv);
        seekBottomWidthV = (SeekBar) rootView.findViewById(R.id.sb_bottomwidthv);
        seekBottomPositionV = (SeekBar) rootView.findViewById(R.id.sb_bottompositionv);

        seekLeftHeightH = (SeekBar) rootView.findViewById(R.id.sb_leftheighth);
        seekLeftWidthH = (SeekBar) rootView.findViewById(R.id.sb_leftwidthh);
        seekLeftPositionH = (SeekBar) rootView.findViewById(R.id.sb_leftpositionh);
        seekRightHeightH = (SeekBar) rootView.findViewById(R.id.sb_rightheighth);
        seekRightWidthH = (SeekBar) rootView.findViewById(R.id.sb_rightwidthh);
        seekRightPositionH = (SeekBar) rootView.findViewById(R.id.sb_rightpositionh);
        seekBottomHeightH = (SeekBar) rootView.findViewById(R.id.sb_bottomheighth);
        seekBottomWidthH = (SeekBar) rootView.findViewById(R.id.sb_bottomwidthh);
        seekBottomPositionH = (SeekBar) rootView.findViewById(R.id.sb_bottompositionh);

        // setSeekMax runs before setSeekProgress because a SeekBar clamps progress to its current
        // max; loading values first would cut stored values down to the default range.
        setSeekMax();
        setSeekProgress();
    }

    private void setRightHEnabled(boolean isEnable) {
        seekRightHeightH.setEnabled(isEnable);
        seekRightWidthH.setEnabled(isEnable);
        seekRightPositionH.setEnabled(isEnable);
    }

    /**
     * Side heights and bottom widths are bounded by the screen length along that edge minus a
     * correction dimension. Side widths and bottom heights use fixed dimensions, and positions
     * span the full length. With screenWidth 1080 and seek_maxcorrectionh at 100 px, the portrait
     * side height max is 980 and the position max 1080.
     */
    private void setSeekMax() {
        AppLog.logDebug(tag, "setSeekMax");
        int mch = resources.getDimensionPixelSize(R.dimen.seek_maxcorrectionh);
        int mcw = resources.getDimensionPixelSize(R.dimen.seek_maxcorrectionw);
        seekLeftHeightV.setMax(screenWidth - mch);
        seekLeftWidthV.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        seekLeftPositionV.setMax(screenWidth);
        seekRightHeightV.setMax(screenWidth - mch);
        seekRightWidthV.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        seekRightPositionV.setMax(screenWidth);
        seekBottomHeightV.setMax(resources.getDimensionPixelSize(R.dimen.area_maxbottom_height));
        seekBottomWidthV.setMax(screenHeight - mcw);
        seekBottomPositionV.setMax(screenHeight);

        seekLeftHeightH.setMax(screenHeight - mcw);
        seekLeftWidthH.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        seekLeftPositionH.setMax(screenHeight);
        seekRightHeightH.setMax(screenHeight - mcw);
        seekRightWidthH.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        seekRightPositionH.setMax(screenHeight);
        seekBottomHeightH.setMax(resources.getDimensionPixelSize(R.dimen.area_maxbottom_height));
        seekBottomWidthH.setMax(screenWidth - mch);
        seekBottomPositionH.setMax(screenWidth);
    }

    private void setBottomHEnabled(boolean isEnable) {
        seekBottomHeightH.setEnabled(isEnable);
        seekBottomWidthH.setEnabled(isEnable);
        seekBottomPositionH.setEnabled(isEnable);
    }

    /**
     * Copies the eighteen stored values into the sliders. This runs before the listeners are
     * attached, and setProgress reports fromUser false anyway, so nothing is saved or sent.
     */
    private void setSeekProgress() {
        AppLog.logDebug(tag, "setDataSeek");
        seekLeftHeightV.setProgress(settings.getAreaConfig().leftHeightV);
        seekLeftWidthV.setProgress(settings.getAreaConfig().leftWidthV);
        seekLeftPositionV.setProgress(settings.getAreaConfig().leftPositionV);
        seekRightHeightV.setProgress(settings.getAreaConfig().rightHeightV);
        seekRightWidthV.setProgress(settings.getAreaConfig().rightWidthV);
        seekRightPositionV.setProgress(settings.getAreaConfig().rightPositionV);
        seekBottomHeightV.setProgress(settings.getAreaConfig().bottomHeightV);
        seekBottomWidthV.setProgress(settings.getAreaConfig().bottomWidthV);
        seekBottomPositionV.setProgress(settings.getAreaConfig().bottomPositionV);

        seekLeftHeightH.setProgress(settings.getAreaConfig().leftHeightH);
        seekLeftWidthH.setProgress(settings.getAreaConfig().leftWidthH);
        seekLeftPositionH.setProgress(settings.getAreaConfig().leftPositionH);
        seekRightHeightH.setProgress(settings.getAreaConfig().rightHeightH);
        seekRightWidthH.setProgress(settings.getAreaConfig().rightWidthH);
        seekRightPositionH.setProgress(settings.getAreaConfig().rightPositionH);
        seekBottomHeightH.setProgress(settings.getAreaConfig().bottomHeightH);
        seekBottomWidthH.setProgress(settings.getAreaConfig().bottomWidthH);
        seekBottomPositionH.setProgress(settings.getAreaConfig().bottomPositionH);
    }

    /**
     * Turns every per-side control on or off together. Enabling recolors the cards, re-enables
     * each set's sliders according to its switch through refreshAreaViews, and restores overlay
     * sizes and visibility through refreshArea. Disabling hides the three overlay sides with
     * INVISIBLE, disables every button, title, side switch and slider, and greys the cards.
     */
    private void setAreaEnabled(boolean isActive) {
        if (isActive) {
            importLeftV.setEnabled(true);
            importRightV.setEnabled(true);
            importLeftH.setEnabled(true);
            importRightH.setEnabled(true);
            resetLeftV.setEnabled(true);
            resetRightV.setEnabled(true);
            resetBottomV.setEnabled(true);
            resetLeftH.setEnabled(true);
            resetRightH.setEnabled(true);
            resetBottomH.setEnabled(true);
            tvLeftV.setEnabled(true);
            tvLeftH.setEnabled(true);
            tvRightV.setEnabled(true);
            tvRightH.setEnabled(true);
            tvBottomV.setEnabled(true);
            tvBottomH.setEnabled(true);
            switchLeftV.setEnabled(true);
            switchLeftH.setEnabled(true);
            switchRightV.setEnabled(true);
            switchRightH.setEnabled(true);
            switchBottomV.setEnabled(true);
            switchBottomH.setEnabled(true);

            cardLeftV.setCardBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
            cardLeftH.setCardBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
            cardRightV.setCardBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
            cardRightH.setCardBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
            cardBottomV.setCardBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
            cardBottomH.setCardBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
            // refreshAreaViews acts only when areaEnabled is already set in the config, so a
            // caller passing true must store the flag first.
            refreshAreaViews(Utils.isPortrait(context));
            refreshArea();
        } else {
            overlay.setLeftVisibility(View.INVISIBLE);
            overlay.setRightVisibility(View.INVISIBLE);
            overlay.setBottomVisibility(View.INVISIBLE);
            importLeftV.setEnabled(false);
            importRightV.setEnabled(false);
            importLeftH.setEnabled(false);
            importRightH.setEnabled(false);
            resetLeftV.setEnabled(false);
            resetRightV.setEnabled(false);
            resetBottomV.setEnabled(false);
            resetLeftH.setEnabled(false);
            resetRightH.setEnabled(false);
            resetBottomH.setEnabled(false);
            tvLeftV.setEnabled(false);
            tvLeftH.setEnabled(false);
            tvRightV.setEnabled(false);
            tvRightH.setEnabled(false);
            tvBottomV.setEnabled(false);
            tvBottomH.setEnabled(false);
            switchLeftV.setEnabled(false);
            switchLeftH.setEnabled(false);
            switchRightV.setEnabled(false);
            switchRightH.setEnabled(false);
            switchBottomV.setEnabled(false);
            switchBottomH.setEnabled(false);
            cardLeftV.setCardBackgroundColor(resources.getColor(R.color.color_disable));
            cardLeftH.setCardBackgroundColor(resources.getColor(R.color.color_disable));
            cardRightV.setCardBackgroundColor(resources.getColor(R.color.color_disable));
            cardRightH.setCardBackgroundColor(resources.getColor(R.color.color_disable));
            cardBottomV.setCardBackgroundColor(resources.getColor(R.color.color_disable));
            cardBottomH.setCardBackgroundColor(resources.getColor(R.color.color_disable));
            // Sliders of both sets are disabled here, while enabling restores only the current
            // orientation's set; the other set is restored after rotation through
            // onConfigurationChanged.
            setLeftVEnabled(false);
            setRightVEnabled(false);
            setBottomVEnabled(false);
            setLeftHEnabled(false);
            setRightHEnabled(false);
            setBottomHEnabled(false);
            // The disabled branch calls updateLayoutVisibility directly; the enabled branch
            // reaches it through refreshAreaViews.
            updateLayoutVisibility();
        }
    }

    /**
     * Attaches the shared listeners, and each one dispatches on its source view, so a new control
     * needs both a line here and a branch in the matching handler. Only the master switch gets
     * enableSwitchListener; the six side switches share areaSwitchListener.
     */
    private void initListeners() {
        AppLog.logDebug(tag, "initListener");
        iconExpandLeftV.setOnClickListener(expandClickListener);
        iconExpandRightV.setOnClickListener(expandClickListener);
        iconExpandBottomV.setOnClickListener(expandClickListener);
        iconExpandLeftH.setOnClickListener(expandClickListener);
        iconExpandRightH.setOnClickListener(expandClickListener);
        iconExpandBottomH.setOnClickListener(expandClickListener);

        switchActiveArea.setOnCheckedChangeListener(enableSwitchListener);
        switchLeftV.setOnCheckedChangeListener(areaSwitchListener);
        switchRightV.setOnCheckedChangeListener(areaSwitchListener);
        switchBottomV.setOnCheckedChangeListener(areaSwitchListener);

        switchLeftH.setOnCheckedChangeListener(areaSwitchListener);
        switchRightH.setOnCheckedChangeListener(areaSwitchListener);
        switchBottomH.setOnCheckedChangeListener(areaSwitchListener);
        tvLeftV.setOnClickListener(titleClickListener);
        tvRightV.setOnClickListener(titleClickListener);
        tvBottomV.setOnClickListener(titleClickListener);
        tvLeftH.setOnClickListener(titleClickListener);
        tvRightH.setOnClickListener(titleClickListener);
        tvBottomH.setOnClickListener(titleClickListener);
        resetLeftV.setOnClickListener(resetClickListener);
        resetRightV.setOnClickListener(resetClickListener);
        resetBottomV.setOnClickListener(resetClickListener);

        resetLeftH.setOnClickListener(resetClickListener);
        resetRightH.setOnClickListener(resetClickListener);
        resetBottomH.setOnClickListener(resetClickListener);
        importLeftV.setOnClickListener(importClickListener);
        importRightV.setOnClickListener(importClickListener);

        importLeftH.setOnClickListener(importClickListener);
        importRightH.setOnClickListener(importClickListener);
        seekLeftHeightV.setOnSeekBarChangeListener(seekListener);
        seekLeftWidthV.setOnSeekBarChangeListener(seekListener);
        seekLeftPositionV.setOnSeekBarChangeListener(seekListener);
        seekRightHeightV.setOnSeekBarChangeListener(seekListener);
        seekRightWidthV.setOnSeekBarChangeListener(seekListener);
        seekRightPositionV.setOnSeekBarChangeListener(seekListener);
        seekBottomHeightV.setOnSeekBarChangeListener(seekListener);
        seekBottomWidthV.setOnSeekBarChangeListener(seekListener);
        seekBottomPositionV.setOnSeekBarChangeListener(seekListener);

        seekLeftHeightH.setOnSeekBarChangeListener(seekListener);
        seekLeftWidthH.setOnSeekBarChangeListener(seekListener);
        seekLeftPositionH.setOnSeekBarChangeListener(seekListener);
        seekRightHeightH.setOnSeekBarChangeListener(seekListener);
        seekRightWidthH.setOnSeekBarChangeListener(seekListener);
        seekRightPositionH.setOnSeekBarChangeListener(seekListener);
        seekBottomHeightH.setOnSeekBarChangeListener(seekListener);
        seekBottomWidthH.setOnSeekBarChangeListener(seekListener);
        seekBottomPositionH.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Runs on the resetAreaAsync worker thread. Writes the default height and width dimensions and
     * a centered position into the config, posts the slider and overlay updates, and sends [2, 0].
     * With screenWidth 1080 the position becomes 540, and integer division makes 1081 give 540
     * too.
     */
    private void resetLeftV() {
        AppLog.logDebug(tag, "resetSideLV");
        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = screenWidth / 2;
        settings.getAreaConfig().leftHeightV = height;
        settings.getAreaConfig().leftWidthV = width;
        settings.getAreaConfig().leftPositionV = position;
        // setProgress here reports fromUser false, so onSeekChanged does not run and the overlay
        // is set directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekLeftHeightV.setProgress(settings.getAreaConfig().leftHeightV);
                seekLeftWidthV.setProgress(settings.getAreaConfig().leftWidthV);
                seekLeftPositionV.setProgress(settings.getAreaConfig().leftPositionV);
                overlay.setLeftHeight(settings.getAreaConfig().leftHeightV);
                overlay.setLeftWidth(settings.getAreaConfig().leftWidthV);
                overlay.setLeftPosition(settings.getAreaConfig().leftPositionV - Utils.toOffsetX(rootView, screenWidth));
            }
        });
        // The payload carries only the side index, [2, 0], and no sizes; the caller saves the
        // config after this method returns.
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(2);
        dataApp.add(0);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Same steps as resetLeftV for the right portrait side, centered on screenWidth; side index 1.
     */
    private void resetRightV() {
        AppLog.logDebug(tag, "resetSideRV");
        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = screenWidth / 2;
        settings.getAreaConfig().rightHeightV = height;
        settings.getAreaConfig().rightWidthV = width;
        settings.getAreaConfig().rightPositionV = position;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekRightHeightV.setProgress(settings.getAreaConfig().rightHeightV);
                seekRightWidthV.setProgress(settings.getAreaConfig().rightWidthV);
                seekRightPositionV.setProgress(settings.getAreaConfig().rightPositionV);
                overlay.setRightHeight(settings.getAreaConfig().rightHeightV);
                overlay.setRightWidth(settings.getAreaConfig().rightWidthV);
                overlay.setRightPosition(settings.getAreaConfig().rightPositionV - Utils.toOffsetX(rootView, screenWidth));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(2);
        dataApp.add(1);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Landscape left side, centered along screenHeight: 1920 gives 960. Side index 3.
     */
    private void resetLeftH() {
        AppLog.logDebug(tag, "resetSideLH");
        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = screenHeight / 2;
        settings.getAreaConfig().leftHeightH = height;
        settings.getAreaConfig().leftWidthH = width;
        settings.getAreaConfig().leftPositionH = position;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekLeftHeightH.setProgress(settings.getAreaConfig().leftHeightH);
                seekLeftWidthH.setProgress(settings.getAreaConfig().leftWidthH);
                seekLeftPositionH.setProgress(settings.getAreaConfig().leftPositionH);
                overlay.setLeftHeight(settings.getAreaConfig().leftHeightH);
                overlay.setLeftWidth(settings.getAreaConfig().leftWidthH);
                overlay.setLeftPosition(settings.getAreaConfig().leftPositionH - Utils.toOffsetX(rootView, screenHeight));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(2);
        dataApp.add(3);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Landscape right side, centered along screenHeight; side index 4.
     */
    private void resetRightH() {
        AppLog.logDebug(tag, "resetSideRH");
        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = screenHeight / 2;
        settings.getAreaConfig().rightHeightH = height;
        settings.getAreaConfig().rightWidthH = width;
        settings.getAreaConfig().rightPositionH = position;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekRightHeightH.setProgress(settings.getAreaConfig().rightHeightH);
                seekRightWidthH.setProgress(settings.getAreaConfig().rightWidthH);
                seekRightPositionH.setProgress(settings.getAreaConfig().rightPositionH);

                overlay.setRightHeight(settings.getAreaConfig().rightHeightH);
                overlay.setRightWidth(settings.getAreaConfig().rightWidthH);
                overlay.setRightPosition(settings.getAreaConfig().rightPositionH - Utils.toOffsetX(rootView, screenHeight));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(2);
        dataApp.add(4);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Uses the bottom default dimensions instead of the side ones. The position is centered on
     * screenHeight, the same length the portrait bottom position slider spans; side index 2.
     */
    private void resetBottomV() {
        AppLog.logDebug(tag, "resetBottomV");
        int height = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_width);
        int position = screenHeight / 2;
        settings.getAreaConfig().bottomHeightV = height;
        settings.getAreaConfig().bottomWidthV = width;
        settings.getAreaConfig().bottomPositionV = position;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBottomHeightV.setProgress(settings.getAreaConfig().bottomHeightV);
                seekBottomWidthV.setProgress(settings.getAreaConfig().bottomWidthV);
                seekBottomPositionV.setProgress(settings.getAreaConfig().bottomPositionV);
                overlay.setBottomHeight(settings.getAreaConfig().bottomHeightV);
                overlay.setBottomWidth(settings.getAreaConfig().bottomWidthV);
                overlay.setBottomPosition(settings.getAreaConfig().bottomPositionV - Utils.toOffsetY(rootView, screenHeight));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(2);
        dataApp.add(2);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Bottom default dimensions, centered on screenWidth to match the landscape bottom slider
     * range; side index 5.
     */
    private void resetBottomH() {
        AppLog.logDebug(tag, "resetBottomH");
        int height = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_width);
        int position = screenWidth / 2;
        settings.getAreaConfig().bottomHeightH = height;
        settings.getAreaConfig().bottomWidthH = width;
        settings.getAreaConfig().bottomPositionH = position;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBottomHeightH.setProgress(settings.getAreaConfig().bottomHeightH);
                seekBottomWidthH.setProgress(settings.getAreaConfig().bottomWidthH);
                seekBottomPositionH.setProgress(settings.getAreaConfig().bottomPositionH);
                overlay.setBottomHeight(settings.getAreaConfig().bottomHeightH);
                overlay.setBottomWidth(settings.getAreaConfig().bottomWidthH);
                overlay.setBottomPosition(settings.getAreaConfig().bottomPositionH - Utils.toOffsetY(rootView, screenWidth));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(2);
        dataApp.add(5);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Copies the left portrait height, width and position into the right portrait fields, reusing
     * the position value unchanged, so a left position of 700 makes the right position 700. Sends
     * [3, 0]. The four copy methods send 0 to 3 in the order left to right V, right to left V,
     * left to right H, right to left H.
     */
    private void mirrorLeftVToRightV() {
        settings.getAreaConfig().rightHeightV = settings.getAreaConfig().leftHeightV;
        settings.getAreaConfig().rightWidthV = settings.getAreaConfig().leftWidthV;
        settings.getAreaConfig().rightPositionV = settings.getAreaConfig().leftPositionV;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekRightHeightV.setProgress(settings.getAreaConfig().rightHeightV);
                seekRightWidthV.setProgress(settings.getAreaConfig().rightWidthV);
                seekRightPositionV.setProgress(settings.getAreaConfig().rightPositionV);
                overlay.setRightHeight(settings.getAreaConfig().rightHeightV);
                overlay.setRightWidth(settings.getAreaConfig().rightWidthV);
                overlay.setRightPosition(settings.getAreaConfig().rightPositionV - Utils.toOffsetX(rootView, screenWidth));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(3);
        dataApp.add(0);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Right portrait values into the left portrait fields; the overlay is updated directly since
     * setProgress does not reach onSeekChanged. Sends [3, 1].
     */
    private void mirrorRightVToLeftV() {
        settings.getAreaConfig().leftHeightV = settings.getAreaConfig().rightHeightV;
        settings.getAreaConfig().leftWidthV = settings.getAreaConfig().rightWidthV;
        settings.getAreaConfig().leftPositionV = settings.getAreaConfig().rightPositionV;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekLeftHeightV.setProgress(settings.getAreaConfig().leftHeightV);
                seekLeftWidthV.setProgress(settings.getAreaConfig().leftWidthV);
                seekLeftPositionV.setProgress(settings.getAreaConfig().leftPositionV);
                overlay.setLeftHeight(settings.getAreaConfig().leftHeightV);
                overlay.setLeftWidth(settings.getAreaConfig().leftWidthV);
                overlay.setLeftPosition(settings.getAreaConfig().leftPositionV - Utils.toOffsetX(rootView, screenWidth));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(3);
        dataApp.add(1);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Left landscape values into the right landscape fields, with the overlay offset taken from
     * screenHeight. Sends [3, 2].
     */
    private void mirrorLeftHToRightH() {
        settings.getAreaConfig().rightHeightH = settings.getAreaConfig().leftHeightH;
        settings.getAreaConfig().rightWidthH = settings.getAreaConfig().leftWidthH;
        settings.getAreaConfig().rightPositionH = settings.getAreaConfig().leftPositionH;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekRightHeightH.setProgress(settings.getAreaConfig().rightHeightH);
                seekRightWidthH.setProgress(settings.getAreaConfig().rightWidthH);
                seekRightPositionH.setProgress(settings.getAreaConfig().rightPositionH);
                overlay.setRightHeight(settings.getAreaConfig().rightHeightH);
                overlay.setRightWidth(settings.getAreaConfig().rightWidthH);
                overlay.setRightPosition(settings.getAreaConfig().rightPositionH - Utils.toOffsetX(rootView, screenHeight));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(3);
        dataApp.add(2);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    /**
     * Right landscape values into the left landscape fields. Sends [3, 3].
     */
    private void mirrorRightHToLeftH() {
        settings.getAreaConfig().leftHeightH = settings.getAreaConfig().rightHeightH;
        settings.getAreaConfig().leftWidthH = settings.getAreaConfig().rightWidthH;
        settings.getAreaConfig().leftPositionH = settings.getAreaConfig().rightPositionH;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekLeftHeightH.setProgress(settings.getAreaConfig().leftHeightH);
                seekLeftWidthH.setProgress(settings.getAreaConfig().leftWidthH);
                seekLeftPositionH.setProgress(settings.getAreaConfig().leftPositionH);
                overlay.setLeftHeight(settings.getAreaConfig().leftHeightH);
                overlay.setLeftWidth(settings.getAreaConfig().leftWidthH);
                overlay.setLeftPosition(settings.getAreaConfig().leftPositionH - Utils.toOffsetX(rootView, screenHeight));
            }
        });
        ArrayList<Integer> dataApp = new ArrayList<>();
        dataApp.add(3);
        dataApp.add(3);
        Intent serviceIntent = new Intent(context, ServiceDrawer.class);
        serviceIntent.putIntegerArrayListExtra("AREAREFRESH", dataApp);
        context.startService(serviceIntent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE are handled; any other value leaves
        // the views as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppLog.logDebug(tag, "ORIENTATION_PORTRAIT");
            // Runs 300 ms later on the root view's queue instead of inside the callback, and picks
            // the set from the new orientation rather than from Utils.isPortrait.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAreaViews(true);
                    refreshArea();
                }
            }, 300);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppLog.logDebug(tag, "ORIENTATION_LANDSCAPE");
            // Landscape counterpart: refreshAreaViews(false) updates the H set's sliders, while
            // refreshArea picks its set through Utils.isPortrait.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAreaViews(false);
                    refreshArea();
                }
            }, 300);
        }
    }

    /**
     * Cancelable dialog with only an OK button. OK starts resetAreaAsync for the tapped button,
     * and cancelling does nothing. It needs activity to be set, so it can run only after initAll
     * has finished.
     */
    public void showResetConfirm(String message, final View view) {
        new AlertDialog.Builder(activity).setCancelable(true)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resetAreaAsync(view);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).show();
    }

    /**
     * Same dialog shape as showResetConfirm; OK starts importAreaAsync with the tapped view, and
     * cancelling changes nothing.
     */
    public void showImportConfirm(String message, final View view) {
        new AlertDialog.Builder(activity).setCancelable(true)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        importAreaAsync(view);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).show();
    }
}
