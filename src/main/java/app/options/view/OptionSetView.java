/*
 * Binds a settings panel's switches, seek bars and color pickers to the tab option config held by
 * the app-wide config manager, and pushes each change to ServiceDrawer. loadAsync runs initState
 * on a worker thread, then bindViews and bindListeners on the UI thread; bindViews reads the
 * config and views that initState and the constructor provide, so that order is required. Each
 * listener except autostart writes one field of getTabOptionConfig(), calls saveTabOptions(), and
 * starts ServiceDrawer with an "OPREFRESH" integer list such as [2, 40] for an icon size of 40.
 * The autostart switch instead writes the boolean preference "reboot". Writes run on short-lived
 * threads, and widgets are touched only through runOnUiThread.
 */
package app.options.view;

import ace.jun.model.ConfigManager;
import ace.jun.service.ServiceDrawer;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.PermissionChecker;
import ace.jun.tool.Utils;
import ace.jun.ads.AppController;
import ace.jun.colorpicker.ColorPickerDialog;
import ace.jun.colorpicker.RoundedDrawable;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionSetView {

    private final String tag = "OptionSetView";

    /**
     * The two values stored in the anim, name and center config fields and sent as the second
     * payload entry; bindViews reads them back through isFlagSet.
     */
    private final int modeOff = 0;
    private final int modeOn = 1;

    /**
     * activity, resources and settingsStore stay null until initState runs inside loadAsync, so no
     * listener or bind method may run before that.
     */
    private Activity activity;
    private View rootView;
    private Resources resources;
    private Context context;
    private ConfigManager settingsStore;

    private LinearLayout opLayout;
    private LinearLayout expandLayout;
    private TextView removeNotiText;
    private SwitchCompat autoStartSwitch, animSwitch, labelSwitch, centerSwitch;
    private SeekBar iconSizeBar, nameSizeBar;
    private FrameLayout textColorFrame, backColorFrame;
    private ImageView expandIcon, textColorIcon, backColorIcon;
    private TextView textColorView, backColorView;

    /**
     * One drawable is shared as the background of both color preview icons, with a radius of 9 dp
     * converted to pixels.
     */
    private RoundedDrawable checkerBackground;


    /**
     * Keeps only the view and its context; nothing is looked up or bound until loadAsync is
     * called.
     */
    public OptionSetView(View view) {

        context = view.getContext();
        rootView = view;

    }

    /**
     * Toggles the expandable section: GONE becomes VISIBLE with the "less" arrow, and any other
     * visibility, INVISIBLE included, becomes GONE with the "more" arrow.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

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
     * Does nothing when clicked; attaching it still makes removeNotiText clickable, because
     * setOnClickListener sets the view clickable.
     */
    private View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Persists the autostart choice in the "reboot" preference rather than in the tab option
     * config, and sends nothing to ServiceDrawer.
     */
    private CompoundButton.OnCheckedChangeListener rebootListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {

            // From Android M on, the choice is saved only when PermissionChecker reports the boot
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                boolean checkBoot = PermissionChecker.getInstance(context).checkBootPermission();
                if (checkBoot) {

                    if (isChecked) {

                        Utils.saveBooleanPref(context, "reboot",
                                true);
                    } else {

                        Utils.saveBooleanPref(context, "reboot",
                                false);
                    }

                } else {

                    // Without the permission, the switch is forced back off and no preference is
                    // written. If this causes a change, the listener runs again with isChecked
                    // false, the check fails again, and setChecked(false) makes no further change,
                    // so there is no loop.
                    button.setChecked(false);
                }

            } else {

                // Before Android M, the choice is saved without a permission check.
                if (isChecked) {

                    Utils.saveBooleanPref(context, "reboot",
                            true);
                } else {

                    Utils.saveBooleanPref(context, "reboot",
                            false);
                }
            }

        }
    };

    /**
     * Handles the animation switch off the UI thread. It saves the config and then notifies
     * ServiceDrawer with code 0, for example [0, 1] when switched on.
     */
    private CompoundButton.OnCheckedChangeListener animListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean checked) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // first entry names the option, the following ones carry its new value
                    final ArrayList<Integer> sendData = new ArrayList<>();
                    sendData.add(0);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The switch is disabled through the UI thread so that it cannot be
                            // toggled again while this update is in progress.
                            button.setEnabled(false);
                        }
                    });

                    if (checked) {

                        settingsStore.getTabOptionConfig().anim = modeOn;
                        sendData.add(modeOn);
                    } else {

                        settingsStore.getTabOptionConfig().anim = modeOff;
                        sendData.add(modeOff);
                    }

                    // The config is saved before the service is started, so the stored value is
                    // already written when the intent is sent.
                    settingsStore.saveTabOptions();

                    Intent i = new Intent(context, ServiceDrawer.class);
                    i.putIntegerArrayListExtra("OPREFRESH", sendData);
                    context.startService(i);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            button.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Same flow as the animation switch, but it sets the config's name field and uses code 1;
     * turning it off sends [1, 0].
     */
    private CompoundButton.OnCheckedChangeListener labelListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean checked) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    final ArrayList<Integer> sendData = new ArrayList<>();
                    sendData.add(1);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            button.setEnabled(false);
                        }
                    });

                    if (checked) {

                        settingsStore.getTabOptionConfig().name = modeOn;
                        sendData.add(modeOn);
                    } else {

                        settingsStore.getTabOptionConfig().name = modeOff;
                        sendData.add(modeOff);
                    }

                    settingsStore.saveTabOptions();

                    Intent i = new Intent(context, ServiceDrawer.class);
                    i.putIntegerArrayListExtra("OPREFRESH", sendData);
                    context.startService(i);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            button.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Same flow for the center switch, writing the center field with code 7; turning it on sends
     * [7, 1].
     */
    private CompoundButton.OnCheckedChangeListener centerListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean checked) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    final ArrayList<Integer> sendData = new ArrayList<>();
                    sendData.add(7);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            button.setEnabled(false);
                        }
                    });

                    if (checked) {

                        settingsStore.getTabOptionConfig().center = modeOn;
                        sendData.add(modeOn);
                    } else {

                        settingsStore.getTabOptionConfig().center = modeOff;
                        sendData.add(modeOff);
                    }

                    settingsStore.saveTabOptions();

                    Intent i = new Intent(context, ServiceDrawer.class);
                    i.putIntegerArrayListExtra("OPREFRESH", sendData);
                    context.startService(i);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            button.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Opens the picker for the text color, with iconColor as the old color, nameColorOriginal as
     * the starting color and target 0.
     */
    private View.OnClickListener textColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            showColorDialog(settingsStore.getTabOptionConfig().iconColor,
                    settingsStore.getTabOptionConfig().nameColorOriginal,
                    settingsStore.getTabOptionConfig().nameColorAlpha,
                    0);
        }
    };

    /**
     * Opens the picker for the background, with backColor, backColorOriginal and backColorAlpha,
     * and target 1.
     */
    private View.OnClickListener backColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            showColorDialog(settingsStore.getTabOptionConfig().backColor,
                    settingsStore.getTabOptionConfig().backColorOriginal,
                    settingsStore.getTabOptionConfig().backColorAlpha,
                    1);
        }
    };

    /**
     * Only onStopTrackingTouch acts, so dragging sends nothing and just the value at release is
     * saved and sent.
     */
    private SeekBar.OnSeekBarChangeListener iconSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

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

                    // The progress is read again on the worker thread, so the saved size matches
                    // the bar's value at that moment.
                    settingsStore.getTabOptionConfig().iconSize = seekBar.getProgress();
                    settingsStore.saveTabOptions();

                    final ArrayList<Integer> sendData = new ArrayList<>();
                    // Code 2 carries the icon size; releasing at 40 sends [2, 40].
                    sendData.add(2);
                    sendData.add(seekBar.getProgress());

                    Intent i = new Intent(context, ServiceDrawer.class);
                    i.putIntegerArrayListExtra("OPREFRESH", sendData);
                    context.startService(i);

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
     * Same release-only flow for the name size, sent with code 3; releasing at 12 sends [3, 12].
     */
    private SeekBar.OnSeekBarChangeListener nameSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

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

                    settingsStore.getTabOptionConfig().nameSize = seekBar.getProgress();
                    settingsStore.saveTabOptions();

                    final ArrayList<Integer> sendData = new ArrayList<>();
                    sendData.add(3);
                    sendData.add(seekBar.getProgress());

                    Intent i = new Intent(context, ServiceDrawer.class);
                    i.putIntegerArrayListExtra("OPREFRESH", sendData);
                    context.startService(i);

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

    // target 0 edits the text color, any other value the background color
    private void showColorDialog(int color, int initialColor, int alpha, final int target) {

        // initialColor seeds the dialog, and color is shown as the previous color for comparison.
        final ColorPickerDialog dialog = new ColorPickerDialog(activity, initialColor);
        dialog.setOldColor(color);
        dialog.setAlpha(alpha);
        // This visibility is always replaced by the branch below. For the text color (target 0)
        // the alpha slider is INVISIBLE, which keeps its space in the layout. The dialog's alpha
        // is still read back and saved on OK.
        dialog.setSliderVisibility(View.VISIBLE);

        if (target == 0) {

            dialog.setSliderVisibility(View.INVISIBLE);
        } else {

            dialog.setSliderVisibility(View.VISIBLE);
        }

        // OK copies the dialog's color, original color and alpha into the config, notifies the
        // service and updates the preview, all from a worker thread.
        dialog.setButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                AppLog.logDebug("setColor", "" + dialog.getColor());

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (target == 0) {

                            settingsStore.getTabOptionConfig().iconColor = dialog.getColor();
                            settingsStore.getTabOptionConfig().nameColorOriginal = dialog.getOriginalColor();
                            settingsStore.getTabOptionConfig().nameColorAlpha = dialog.getColorAlpha();

                            final ArrayList<Integer> sendData = new ArrayList<>();
                            // Code 5 is sent with the color and the alpha, in that order.
                            sendData.add(5);
                            sendData.add(dialog.getColor());
                            sendData.add(dialog.getColorAlpha());

                            Intent i = new Intent(context, ServiceDrawer.class);
                            i.putIntegerArrayListExtra("OPREFRESH", sendData);
                            context.startService(i);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    textColorView.setBackgroundColor(dialog.getColor());
                                    // The stored alpha is treated as a percentage and scaled to a
                                    // view alpha, so 50 becomes 0.5f.
                                    textColorView.setAlpha(dialog.getColorAlpha() / 100f);
                                }
                            });
                        } else {

                            settingsStore.getTabOptionConfig().backColor = dialog.getColor();
                            settingsStore.getTabOptionConfig().backColorOriginal = dialog.getOriginalColor();
                            settingsStore.getTabOptionConfig().backColorAlpha = dialog.getColorAlpha();

                            final ArrayList<Integer> sendData = new ArrayList<>();
                            // Code 4 is sent for the background, again with the color and then the
                            // alpha.
                            sendData.add(4);
                            sendData.add(dialog.getColor());
                            sendData.add(dialog.getColorAlpha());

                            Intent i = new Intent(context, ServiceDrawer.class);
                            i.putIntegerArrayListExtra("OPREFRESH", sendData);
                            context.startService(i);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    backColorView.setBackgroundColor(dialog.getColor());
                                    backColorView.setAlpha(dialog.getColorAlpha() / 100f);
                                }
                            });
                        }

                        // In the color path the config is saved after the service has been
                        // started, unlike the switches and seek bars, which save first.
                        settingsStore.saveTabOptions();

                    }
                }).start();
            }
        });
        // Cancel leaves the config and the previews unchanged.
        dialog.setButton2(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    /**
     * Converts a stored mode value to a switch state by delegating to Utils.isEnabled.
     */
    private boolean isFlagSet(int flag) {

        return Utils.isEnabled(flag);
    }

    /**
     * Runs on loadAsync's worker thread. It takes the activity and the config manager from
     * AppController's static fields, so those must be set before loadAsync is called.
     */
    private void initState() {

        activity = AppController.mainActivity;
        resources = context.getResources();
        settingsStore = AppController.configHolder;
        checkerBackground = new RoundedDrawable(((int) Utils.dpToPx(resources, 9)));
    }

    /**
     * Must run on the UI thread after initState, because it reads activity, resources,
     * settingsStore and checkerBackground.
     */
    private void bindViews() {

        // The icon size limit is a quarter of the screen width minus a dimension resource. On a
        // 1080 px wide screen with a 70 px dimension, max is 270 - 70 = 200.
        final int max = Utils.getScreenWidth(activity.getWindowManager()) / 4 - resources.getDimensionPixelSize(R.dimen.service_minsize_item2);

        opLayout = (LinearLayout) rootView.findViewById(R.id.ll_op);
        expandLayout = (LinearLayout) rootView.findViewById(R.id.ll_containerop);
        removeNotiText = (TextView) rootView.findViewById(R.id.tv_removenoti);
        autoStartSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_autostart);
        animSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_anim);
        labelSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_label);
        centerSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_center);
        iconSizeBar = (SeekBar) rootView.findViewById(R.id.sb_iconsizeop);
        nameSizeBar = (SeekBar) rootView.findViewById(R.id.sb_namesizeop);
        expandIcon = (ImageView) rootView.findViewById(R.id.iv_expendop);
        textColorFrame = (FrameLayout) rootView.findViewById(R.id.fl_textcolorop);
        backColorFrame = (FrameLayout) rootView.findViewById(R.id.fl_backcolorop);
        textColorIcon = (ImageView) rootView.findViewById(R.id.iv_textcolorop);
        backColorIcon = (ImageView) rootView.findViewById(R.id.iv_backcolorop);
        textColorView = (TextView) rootView.findViewById(R.id.tv_textcolorop);
        backColorView = (TextView) rootView.findViewById(R.id.tv_backcolorop);

        iconSizeBar.setMax(max);
        // The name size limit comes from an integer resource rather than from the screen size.
        nameSizeBar.setMax(resources.getInteger(R.integer.grid_max_namesize));

        textColorIcon.setBackground(checkerBackground);
        backColorIcon.setBackground(checkerBackground);

        // The previews start from the saved colors, and the saved alpha percentages are scaled to
        // 0..1 below.
        textColorView.setBackgroundColor(settingsStore.getTabOptionConfig().iconColor);
        backColorView.setBackgroundColor(settingsStore.getTabOptionConfig().backColor);

        textColorView.setAlpha(settingsStore.getTabOptionConfig().nameColorAlpha / 100f);
        backColorView.setAlpha(settingsStore.getTabOptionConfig().backColorAlpha / 100f);

        // Switch states are restored here, before bindListeners attaches the listeners, so
        // restoring them does not trigger saves or service intents.
        autoStartSwitch.setChecked(Utils.getBooleanPref(context, "reboot"));
        animSwitch.setChecked(isFlagSet(settingsStore.getTabOptionConfig().anim));
        labelSwitch.setChecked(isFlagSet(settingsStore.getTabOptionConfig().name));
        centerSwitch.setChecked(isFlagSet(settingsStore.getTabOptionConfig().center));

        // SeekBar clamps the progress to 0..max. A saved size above the current max is shown at
        // max, and the config keeps its value until the bar is next released.
        iconSizeBar.setProgress(settingsStore.getTabOptionConfig().iconSize);
        nameSizeBar.setProgress(settingsStore.getTabOptionConfig().nameSize);
    }

    /**
     * Attaches every listener only after bindViews has restored the saved state; each listener
     * relies on the fields set by initState.
     */
    private void bindListeners() {

        opLayout.setOnClickListener(expandClickListener);
        removeNotiText.setOnClickListener(noopClickListener);

        autoStartSwitch.setOnCheckedChangeListener(rebootListener);
        animSwitch.setOnCheckedChangeListener(animListener);
        labelSwitch.setOnCheckedChangeListener(labelListener);
        centerSwitch.setOnCheckedChangeListener(centerListener);

        iconSizeBar.setOnSeekBarChangeListener(iconSizeListener);
        nameSizeBar.setOnSeekBarChangeListener(nameSizeListener);

        textColorFrame.setOnClickListener(textColorClickListener);
        backColorFrame.setOnClickListener(backColorClickListener);
    }

    /**
     * Returns at once. The panel becomes interactive only after the worker has run initState and
     * the posted runnable has run bindViews and then bindListeners on the UI thread.
     */
    public void loadAsync() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                initState();

                // Posts through AppController.mainActivity, the same activity that initState has
                // just stored in the field.
                AppController.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        bindViews();
                        bindListeners();
                    }
                });
            }
        }).start();
    }
}
