/*
 * Drives the settings section for a floating activator: an on/off switch, a size seek bar, and
 * icon and background color pickers with previews. Each change writes into the shared activator
 * config, saves it on a worker thread, then starts ServiceDrawer with a "FAREFRESH" list holding
 * one code for the change: 0 for on/off, 1 for size, 2 for background color, 3 for icon color.
 * loadAsync is the entry point. It builds data on a worker thread, then binds views and listeners
 * on the UI thread. Initial values are set before the listeners are attached, so loading triggers
 * no save.
 */
package app.options.view;

import ace.jun.ads.AppController;
import ace.jun.colorpicker.ColorPickerDialog;
import ace.jun.colorpicker.RoundedDrawable;
import ace.jun.model.ConfigManager;
import ace.jun.service.ServiceDrawer;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class FASetView {

    private final String TAG = "FASetView";
    private Context context;
    private Activity activity;
    private View rootView;
    private ConfigManager settings;
    private Resources resources;

    // Views
    private LinearLayout layout, expandLayout;
    private SwitchCompat enableSwitch;
    private SeekBar sizeSeekBar;
    private FrameLayout iconColorButton, backColorButton;
    private ImageView expandIcon, iconColorPreview, backColorPreview;
    private TextView iconColorText, backColorText;
    /**
     * A single drawable serves as the background of both color previews. Its argument is 9 dp
     * converted to pixels and truncated to an int.
     */
    private RoundedDrawable checkerDrawable;

    // Fields
    private final int ACTION_ICON = 0;
    private final int ACTION_BACKGROUND = 1;

    public FASetView(View rootView) {
        this.context = rootView.getContext();
        this.rootView = rootView;
    }

    /**
     * Touches no views, which lets loadAsync run it off the UI thread.
     */
    private void initData() {
        activity = AppController.mainActivity;
        resources = context.getResources();
        settings = AppController.configHolder;
        checkerDrawable = new RoundedDrawable((int) Utils.dpToPx(resources, 9));
    }


    private void bindViews() {
        layout = (LinearLayout) rootView.findViewById(R.id.ll_ac);
        expandLayout = (LinearLayout) rootView.findViewById(R.id.ll_containerac);
        enableSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_fa);
        sizeSeekBar = (SeekBar) rootView.findViewById(R.id.sb_sizefa);
        expandIcon = (ImageView) rootView.findViewById(R.id.iv_expendac);
        iconColorButton = (FrameLayout) rootView.findViewById(R.id.fl_iconcolorfa);
        backColorButton = (FrameLayout) rootView.findViewById(R.id.fl_backcolorfa);
        iconColorPreview = (ImageView) rootView.findViewById(R.id.iv_iconcolorfa);
        backColorPreview = (ImageView) rootView.findViewById(R.id.iv_backcolorfa);
        iconColorText = (TextView) rootView.findViewById(R.id.tv_iconcolor);
        backColorText = (TextView) rootView.findViewById(R.id.tv_backcolor);

        // The seek bar maximum is a dimension in whole pixels, so progress and the stored size use
        // the same pixel units.
        sizeSeekBar.setMax(resources.getDimensionPixelSize(R.dimen.activator_maxsize));
        iconColorPreview.setBackground(checkerDrawable);
        backColorPreview.setBackground(checkerDrawable);
        iconColorText.setBackgroundColor(settings.getActivatorConfig().iconColor);
        backColorText.setBackgroundColor(settings.getActivatorConfig().backColor);
        // The stored alpha is divided by 100f to fit View alpha's 0 to 1 range; a stored 50 gives
        // 0.5.
        iconColorText.setAlpha(settings.getActivatorConfig().iconAlpha / 100f);
        backColorText.setAlpha(settings.getActivatorConfig().backColorAlpha / 100f);

        // The switch shows on only for exactly VISIBLE; INVISIBLE and GONE both show off.
        if (settings.getActivatorConfig().visibility == View.VISIBLE) {
            enableSwitch.setChecked(true);
        } else {
            enableSwitch.setChecked(false);
        }
        // Set before bindListeners attaches sizeListener, and programmatic changes reach only
        // onProgressChanged, which does nothing.
        sizeSeekBar.setProgress(settings.getActivatorConfig().size);

    }

    private void bindListeners() {
        layout.setOnClickListener(expandListener);
        enableSwitch.setOnCheckedChangeListener(enableListener);
        sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
        iconColorButton.setOnClickListener(iconColorListener);
        backColorButton.setOnClickListener(backColorListener);
    }

    /**
     * Only GONE counts as collapsed; any other visibility collapses the section and shows the
     * expand arrow.
     */
    private View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (expandLayout.getVisibility() == View.GONE) {
                expandLayout.setVisibility(View.VISIBLE);
                expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
            } else {
                expandLayout.setVisibility(View.GONE);
                expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
            }
        }
    };

    /**
     * Saving and starting the service run on a worker thread. The switch is disabled before that
     * work and re-enabled through the UI thread after it, so it cannot be toggled again until the
     * refresh has been sent.
     */
    private CompoundButton.OnCheckedChangeListener enableListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            buttonView.setEnabled(false);
            Thread workThread = new Thread(new Runnable() {
                public void run() {
                    final ArrayList<Integer> actionList = new ArrayList<Integer>();
                    actionList.add(0);
                    // The config object is written from this worker thread, and the same object is
                    // read by the UI-thread listeners.
                    if (isChecked) {
                        settings.getActivatorConfig().visibility = View.VISIBLE;
                        settings.saveActivator();
                    } else {
                        settings.getActivatorConfig().visibility = View.GONE;
                        settings.saveActivator();
                    }
                    final Intent ir_intent = new Intent(context, ServiceDrawer.class);
                    ir_intent.putIntegerArrayListExtra("FAREFRESH", actionList);
                    context.startService(ir_intent);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            buttonView.setEnabled(true);
                        }
                    });
                }
            });
            workThread.start();
        }
    };

    private View.OnClickListener iconColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showColorPicker(settings.getActivatorConfig().iconColor, settings.getActivatorConfig().iconColorOriginal, settings.getActivatorConfig().iconAlpha, ACTION_ICON);
        }
    };

    private View.OnClickListener backColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showColorPicker(settings.getActivatorConfig().backColor, settings.getActivatorConfig().backColorOriginal, settings.getActivatorConfig().backColorAlpha, ACTION_BACKGROUND);
        }
    };

    /**
     * Only the end of a drag saves, so one drag gives one save and one refresh, not one per step.
     */
    private SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            Thread workThread = new Thread(new Runnable() {
                public void run() {
                    // Disabling is posted to the UI thread, so it may take effect after the save
                    // has already begun; re-enabling is posted only after startService.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            seekBar.setEnabled(false);
                        }
                    });
                    // The progress is read on the worker thread at the time of the save, not at
                    // the moment the drag ended.
                    settings.getActivatorConfig().size = seekBar.getProgress();
                    settings.saveActivator();
                    ArrayList<Integer> volist = new ArrayList<Integer>();
                    volist.add(1);
                    Intent ir_intent = new Intent(context, ServiceDrawer.class);
                    ir_intent.putIntegerArrayListExtra("FAREFRESH", volist);
                    context.startService(ir_intent);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            seekBar.setEnabled(true);
                        }
                    });
                }
            });
            workThread.start();
        }
    };

    /**
     * The current color seeds the dialog as its old color, and the original color and alpha go in
     * alongside it. OK saves on a worker thread, then updates the matching preview on the UI
     * thread. Cancel leaves the settings unchanged.
     */
    private void showColorPicker(final int color, int originalColor, int alpha, final int action) {
        final ColorPickerDialog dia = new ColorPickerDialog(activity, originalColor);
        dia.setOldColor(color);
        dia.setAlpha(alpha);
        dia.setSliderVisibility(0);
        dia.setButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppLog.logDebug("setColor", "" + dia.getColor());
                new Thread(new Runnable() {
                    public void run() {
                        // Any action other than ACTION_ICON writes the background fields and sends
                        // code 2.
                        if (action == ACTION_ICON) {
                            settings.getActivatorConfig().iconColor = dia.getColor();
                            settings.getActivatorConfig().iconColorOriginal = dia.getOriginalColor();
                            settings.getActivatorConfig().iconAlpha = dia.getColorAlpha();
                            settings.saveActivator();
                            ArrayList<Integer> actionList = new ArrayList<Integer>();
                            actionList.add(3);
                            final Intent ir_intent = new Intent(context, ServiceDrawer.class);
                            ir_intent.putIntegerArrayListExtra("FAREFRESH", actionList);
                            context.startService(ir_intent);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    iconColorText.setBackgroundColor(dia.getColor());
                                    iconColorText.setAlpha(dia.getColorAlpha() / 100f);
                                }
                            });
                        } else {
                            settings.getActivatorConfig().backColor = dia.getColor();
                            settings.getActivatorConfig().backColorOriginal = dia.getOriginalColor();
                            settings.getActivatorConfig().backColorAlpha = dia.getColorAlpha();
                            settings.saveActivator();
                            ArrayList<Integer> actionList = new ArrayList<Integer>();
                            actionList.add(2);
                            final Intent ir_intent = new Intent(context, ServiceDrawer.class);
                            ir_intent.putIntegerArrayListExtra("FAREFRESH", actionList);
                            context.startService(ir_intent);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    backColorText.setBackgroundColor(dia.getColor());
                                    backColorText.setAlpha(dia.getColorAlpha() / 100f);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        dia.setButton2(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dia.show();
    }

    /**
     * Entry point; listeners are attached only after views exist, so nothing responds to input
     * before the posted binding runs.
     */
    public void loadAsync() {
        new Thread(new Runnable() {
            public void run() {
                initData();
                AppController.mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        bindViews();
                        bindListeners();
                    }
                });
            }
        }).start();
    }
}
