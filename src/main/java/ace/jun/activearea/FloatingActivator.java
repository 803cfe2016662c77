/*
 * Runs a small floating button in a system overlay window and turns touches on it into a tap, a
 * drag to a screen edge, or a drop onto a card that moves it into a notification. A tap is passed
 * to touchHandler.showAt. A drag widens the window to full screen so the icon can follow the
 * finger, and shows the card after 600 ms. On release the button snaps to the left or right edge
 * and saves its position, or, if dropped on the card, is hidden and replaced by a notification.
 * Touch state and layoutParams are shared between the listeners, runnables and public methods.
 * initViews must run first, because it adds the window.
 */
package ace.jun.activearea;

import ace.jun.model.ActivatorConfig;
import ace.jun.model.ConfigManager;
import ace.jun.service.NotiBroadCast;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.Random;

public class FloatingActivator {

    private final String logTag = "Activator";

    private final int holdTimeout = 200;
    /**
     * Milliseconds after ACTION_DOWN before a move may start a drag; earlier moves are ignored for
     * that decision.
     */
    private final int moveDelay = 100;

    private Context context;
    private Resources resources;
    private WindowManager windowManager;
    private Handler handler;

    private ConfigManager settings;

    // position of activator
    private int screenWidth;
    /**
     * Display height plus the top of the visible frame (see updateScreenMetrics); layoutParams.y
     * is computed as an offset from half of it.
     */
    private int screenHeight;
    /**
     * Top offset of the root view, taken on each ACTION_DOWN and subtracted from raw y to get
     * window-local y.
     */
    private int statusBarOffset;
    /**
     * Left edge of the visible display frame, subtracted from raw x to get window-local x.
     */
    private int windowLeft;

    /**
     * Shared by every method. Width and height are WRAP_CONTENT while idle and MATCH_PARENT while
     * dragging; x and y are offsets saved under "ACTIVATOR".
     */
    private WindowManager.LayoutParams layoutParams;

    // custom view of activator
    private int iconColor;
    private int backgroundColor;
    /**
     * Both alphas are stored on a 0-255 scale, converted from the config's percentage.
     */
    private int iconAlpha;
    private int backgroundAlpha;
    private int iconSize;

    private Drawable backgroundDrawable;
    private Drawable iconDrawable;

    // fundemental properties of activator

    private FrameLayout rootView;
    private ImageView iconView;

    private CardView cardView;

    /**
     * Pixel distance the finger must travel on either axis before a move counts as a drag.
     */
    private int moveSlop;
    private int snapDistance;

    /**
     * Reset on each ACTION_DOWN and set once the slop is crossed. It picks snap/notification
     * versus tap on ACTION_UP and is the listener's return value for down and up.
     */
    private boolean dragging;

    /**
     * Raw screen coordinates. Down and up choose the snap edge; move drives the icon and the card
     * hit test.
     */
    private int downRawX;
    private int downRawY;
    private int moveRawX;
    private int moveRawY;
    private int upRawX;
    private int upRawY;

    private int deltaX;
    private int deltaY;

    /**
     * True while the finger is over the visible card, so its colour changes only on entering or
     * leaving. On ACTION_UP it sends the button to the notification.
     */
    private boolean nearCard;

    private long touchDownTime;

    // receives taps on the activator
    private ServiceView touchHandler;

    /**
     * Builds the window parameters from the saved position (default 0,0) and inflates the views,
     * but does not add the window; initViews does that.
     */
    public FloatingActivator(Context context, Resources resources, WindowManager wm, ConfigManager sm, ServiceView th) {
        this.context = context;
        this.resources = resources;
        this.windowManager = wm;
        this.settings = sm;
        this.touchHandler = th;

        // Main-looper handler for the delayed card and hide runnables, so they run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        moveSlop = resources.getDimensionPixelSize(R.dimen.activator_movepoint);
        snapDistance = resources.getDimensionPixelSize(R.dimen.activator_autopoint);

        this.layoutParams = new WindowManager.LayoutParams();
        backgroundDrawable = resources.getDrawable(R.drawable.activator_background);
        iconDrawable = resources.getDrawable(R.drawable.ic_activator);

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = Utils.getIntPref(context, "ACTIVATOR", "X", 0);
        layoutParams.y = Utils.getIntPref(context, "ACTIVATOR", "Y", 0);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // API 26 and later need TYPE_APPLICATION_OVERLAY; earlier versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable, so key input stays with whatever window is underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the layout becomes the root of its own overlay window.
        rootView = (FrameLayout) layoutInflater.inflate(R.layout.layout_hide_activator, null);
        cardView = (CardView) rootView.findViewById(R.id.cv_container);
        iconView = (ImageView) rootView.findViewById(R.id.iv_activator);

        // The view starts with the active listener. After each ACTION_UP it is swapped for
        // idleTouchListener until hideRunnable or show() puts it back.
        rootView.setOnTouchListener(touchListener);
    }

    /**
     * Starts a gesture as a non-drag and records where it began.
     */
    private void onTouchDown(MotionEvent event) {

        // Save action status
        dragging = false;

        // Save points
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();
    }

    /**
     * Both buttons send broadcasts to NotiBroadCast and are told apart by the NOTIBUTTON extra: 1
     * for the drawer, 2 for the activator. Each PendingIntent gets a random request code from 0 to
     * 9998.
     */
    private void bindNotificationButtons(RemoteViews remoteViews) {
        Intent drawerIntent = new Intent(context, NotiBroadCast.class);
        Intent activatorIntent = new Intent(context, NotiBroadCast.class);

        drawerIntent.putExtra("NOTIBUTTON", 1);
        activatorIntent.putExtra("NOTIBUTTON", 2);

        int requestCode = new Random().nextInt(9999);
        PendingIntent drawerIntentPending = PendingIntent.getBroadcast(context, requestCode, drawerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        requestCode = new Random().nextInt(9999);
        PendingIntent activatorIntentPending = PendingIntent.getBroadcast(context, requestCode, activatorIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.iv_drawer, drawerIntentPending);
        remoteViews.setOnClickPendingIntent(R.id.iv_activator, activatorIntentPending);
    }

    /**
     * Turns a move into a drag only after moveDelay has passed and the finger is beyond moveSlop.
     * Example: moveSlop 20, down x 500, move x 470 gives deltaX 30 > 20, so dragging starts. Every
     * later move repositions the icon.
     */
    private void onTouchMove(MotionEvent event) {
        // Save points
        moveRawX = (int) event.getRawX();
        moveRawY = (int) event.getRawY();

        // Start dragging after move_delay ms
        if (!dragging && System.currentTimeMillis() - touchDownTime > moveDelay) {

            // Calculate the distance moved
            deltaX = downRawX - moveRawX;
            deltaY = downRawY - moveRawY;

            // When user reached the move point (slop_pts),activator begin it's action
            if (Math.abs(deltaX) > moveSlop || Math.abs(deltaY) > moveSlop) {
                dragging = true;

                // update root view,then the activator can be moved by the move of touching point.
                updateScreenMetrics();
                // A full-screen window lets the icon be placed anywhere with setX/setY.
                // Subtracting half the icon's size centres it under the finger.
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                iconView.post(new Runnable() {
                    @Override
                    public void run() {
                        iconView.setX(moveRawX - iconView.getWidth() / 2 - windowLeft);
                        iconView.setY(moveRawY - statusBarOffset - iconView.getHeight() / 2);
                        windowManager.updateViewLayout(rootView, layoutParams);
                    }
                });

                // The card appears only if the drag lasts 600 ms; ACTION_UP cancels this runnable
                // if it has not run yet.
                handler.postDelayed(showCardRunnable, 600);
            }
        }

        // While dragging, the icon follows the touch point
        if (dragging) {
            // Keeps the window's y at the finger's height, measured from the middle, so the
            // wrap-sized window lands there after release. Example: screenHeight 2000 and finger y
            // 1300 give y = 300.
            layoutParams.y = moveRawY - screenHeight / 2;

            iconView.post(new Runnable() {
                @Override
                public void run() {
                    iconView.setX(moveRawX - iconView.getWidth() / 2 - windowLeft);
                    iconView.setY(moveRawY - statusBarOffset - iconView.getHeight() / 2);
                    iconView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The icon was made invisible on ACTION_DOWN and is shown again only
                            // after its first position has been applied.
                            if (iconView.getVisibility() == View.INVISIBLE) {
                                iconView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // if the touch point is over the visible "cardview", then change the card's background color
                    if (cardView.getLeft() < moveRawX - windowLeft && cardView.getRight() > moveRawX - windowLeft && cardView.getBottom() > moveRawY - statusBarOffset && cardView.getVisibility() == View.VISIBLE) {
                        // The hit test checks the card's left, right and bottom edges only, so any
                        // point within its width and above its bottom counts while it is visible.
                        if (!nearCard) {
                            cardView.setCardBackgroundColor(resources.getColor(R.color.colorAccent));
                            nearCard = true;
                        }
                    } else {
                        if (nearCard) {
                            cardView.setCardBackgroundColor(resources.getColor(R.color.color_hidepanel));
                            nearCard = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Refreshes windowLeft and the display size before a drag or an edge move, so the centre-based
     * offsets match the current display.
     */
    private void updateScreenMetrics() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        windowLeft = r.left;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        // The top of the visible frame is added to the display height before it is halved for
        // layoutParams.y.
        screenHeight += r.top;
    }

    /**
     * Returns true for every move and false for unhandled actions. For down and up it returns the
     * dragging flag.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    AppLog.logDebug(logTag, "ACTION_DOWN");
                    // The icon is hidden until a drag repositions it; a tap leaves it invisible,
                    // which later lets show() run.
                    iconView.setVisibility(View.INVISIBLE);
                    touchDownTime = System.currentTimeMillis();
                    // Read per gesture because the window's top offset can differ between touches.
                    statusBarOffset = Utils.getTopOffset(rootView);
                    onTouchDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    AppLog.logDebug(logTag, "ACTION_MOVE");
                    onTouchMove(event);
                    return true;

                case MotionEvent.ACTION_UP:
                    AppLog.logDebug(logTag, "ACTION_UP");
                    upRawX = (int) event.getRawX();
                    upRawY = (int) event.getRawY();
                    // A drag dropped on the card moves the button into the notification; any other
                    // drag snaps it to an edge; no drag is a tap.
                    if (dragging) {
                        if (nearCard) {
                            showNotification();
                            hide();
                        } else {
                            snapToSide();
                        }
                    } else {
                        // Show touch_handler, show options to users
                        touchHandler.showAt(layoutParams.x, layoutParams.y, event);
                    }
                    // Cleanup runs after every release: the pending card is cancelled, touches are
                    // ignored, and the card fades out.
                    handler.removeCallbacks(showCardRunnable);
                    rootView.setOnTouchListener(idleTouchListener);
                    hideCard();
                    break;

                default:
                    return false;
            }
            return dragging;
        }
    };

    /**
     * Consumes nothing, so the window lets touches through while the button settles.
     */
    private View.OnTouchListener idleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            return false;
        }
    };

    /**
     * Returns the window to wrap size at the new position. The root stays invisible for one frame
     * during relayout, then the icon is reset to the window origin, scaled back to full size, and
     * touches are enabled again.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowManager.updateViewLayout(rootView, layoutParams);
            rootView.setVisibility(View.INVISIBLE);

            rootView.post(new Runnable() {
                @Override
                public void run() {
                    rootView.setVisibility(View.VISIBLE);

                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            iconView.setX(0);
                            iconView.setY(0);
                            iconView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100);
                        }
                    });

                }
            });
            rootView.setOnTouchListener(touchListener);
        }
    };

    private Runnable showCardRunnable = new Runnable() {
        @Override
        public void run() {
            showCard();
        }
    };

    // Show closing area where user can close the activator

    private void showCard() {
        // Only a GONE card is animated in: it slides down from one card height above its place
        // over 200 ms.
        if (cardView.getVisibility() == View.GONE) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    cardView.clearAnimation();
                    Animation anim = new TranslateAnimation(0, 0, -cardView.getHeight(), 0);
                    anim.setDuration(200);
                    cardView.setVisibility(View.VISIBLE);
                    cardView.startAnimation(anim);
                }
            });
        }
    }

    // Hide closing area

    private void hideCard() {
        // Visibility becomes GONE before the fade starts, so the card ends hidden whatever happens
        // to the animation. The animation is cleared at 80 ms, just before its 90 ms end.
        cardView.clearAnimation();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (cardView.getVisibility() == View.VISIBLE) {
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(90);
                    cardView.setVisibility(View.GONE);
                    cardView.startAnimation(anim);
                    cardView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cardView.clearAnimation();
                        }
                    }, 80);
                }
            }
        });
    }

    /**
     * Stores the snapped offsets so the constructor and restorePosition can reuse them.
     */
    private void saveWindowPosition() {
        Utils.putInt(context, "ACTIVATOR", "X", layoutParams.x);
        Utils.putInt(context, "ACTIVATOR", "Y", layoutParams.y);
    }

    private ActivatorConfig getSettings() {
        return settings.getActivatorConfig();
    }

    // Public Methods

    /**
     * Bind view component with drawable resources.
     *
     **/
    public void initViews() {
        AppLog.logDebug(logTag, "initViews");

        iconColor = getSettings().iconColor;
        backgroundColor = getSettings().backColor;
        // Converts the percentage to 0-255 with integer division; for example 50 becomes 12750 /
        // 100 = 127.
        iconAlpha = getSettings().iconAlpha * 255 / 100;
        backgroundAlpha = getSettings().backColorAlpha * 255 / 100;
        // The configured size is added on top of a fixed minimum dimension.
        iconSize = getSettings().size + resources.getDimensionPixelSize(R.dimen.activator_minsize);

        // MULTIPLY tints the icon's own pixels, while SRC_ATOP fills the background shape with the
        // colour.
        iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        backgroundDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        backgroundDrawable.setAlpha(backgroundAlpha);
        iconView.setBackground(backgroundDrawable);

        iconView.setMinimumWidth(iconSize);
        iconView.setMinimumHeight(iconSize);
        iconView.setImageDrawable(iconDrawable);
        // This bitmap replaces the drawable set just above, so the shown icon comes from
        // Utils.createIcon.
        iconView.setImageDrawable(Utils.createIcon(resources, iconDrawable, iconSize, iconColor, iconAlpha));

        // The window is added with root and card GONE. Visibility is decided later by
        // refreshVisibility, syncVisibility or show.
        cardView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);

        windowManager.addView(rootView, layoutParams);
    }

    /**
     * Changes only the parameters; the window moves at the next updateViewLayout, as in show().
     */
    public void setPosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
    }

    public void refreshVisibility() {
        // If the config hides the button, or it was last moved into the notification, the window
        // stays GONE and the notification is posted again.
        if (getSettings().visibility != View.VISIBLE || Utils.getBooleanPref(context, "ACTIVATORINNOTI")) {
            rootView.setVisibility(View.GONE);
            showNotification();
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void syncVisibility() {
        rootView.post(new Runnable() {

            @Override
            public void run() {
                // Posted so the config's visibility is applied on the view's UI thread.
                rootView.setVisibility(getSettings().visibility);
            }
        });
    }

    public void refreshIconColor() {

        // Re-reads colour and alpha from the config and rebuilds the icon bitmap, using the
        // current iconSize.
        iconView.post(new Runnable() {
            @Override
            public void run() {
                iconColor = getSettings().iconColor;
                iconAlpha = getSettings().iconAlpha * 255 / 100;

                iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                iconDrawable.setAlpha(iconAlpha);
                iconView.setImageDrawable(Utils.createIcon(resources, iconDrawable, iconSize, iconColor, iconAlpha));
            }
        });
    }

    public void refreshBackground() {
        // Re-applies colour and alpha to the same shared background drawable.
        iconView.post(new Runnable() {
            @Override
            public void run() {
                backgroundColor = getSettings().backColor;
                backgroundAlpha = getSettings().backColorAlpha * 255 / 100;

                backgroundDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                backgroundDrawable.setAlpha(backgroundAlpha);
                iconView.setBackground(backgroundDrawable);
            }
        });
    }

    public void refreshSize() {
        iconView.post(new Runnable() {
            @Override
            public void run() {

                // Rebuilds the icon at the new size with the existing colour and alpha.
                iconSize = getSettings().size + resources.getDimensionPixelSize(R.dimen.activator_minsize);
                iconView.setMinimumWidth(iconSize);
                iconView.setMinimumHeight(iconSize);

                iconView.setImageDrawable(Utils.createIcon(resources, iconDrawable, iconSize, iconColor, iconAlpha));
            }
        });
    }

    public void destroy() {
        // Removes the overlay window. layoutParams is then null, so no other method may be called
        // after this.
        if (windowManager != null && rootView != null) {
            windowManager.removeView(rootView);
        }
        layoutParams = null;
    }

    /*
     * Snaps the activator to a screen edge depending on where the drag started and ended.
     */

    public void snapToSide() {
        // Pick the edge, then save the position
        // and use this position next time.
        if (downRawX < screenWidth / 2) {
            // Example with screenWidth 1080: a drag from x 200 (left half) ending past 270 goes to
            // the right edge (x = 540). Otherwise it goes left (x = -540).
            if (screenWidth / 4 < upRawX) {
                layoutParams.x = screenWidth / 2;
            } else {
                layoutParams.x = -screenWidth / 2;
            }
        } else if (screenWidth - screenWidth / 4 < upRawX) {
            layoutParams.x = screenWidth / 2;
        } else {
            layoutParams.x = -screenWidth / 2;
        }
        saveWindowPosition();

        // The icon shrinks for 100 ms, and hideRunnable runs just as the shrink ends.
        iconView.animate().scaleY(0.0f).scaleX(0.0f).setDuration(100);
        handler.postDelayed(hideRunnable, 100);
    }

    /**
     * Moves the activator to the screen edge on its current side.
     *
     **/
    public void hideToSide() {
        updateScreenMetrics();
        // Keeps the current side: a negative offset means the left edge.
        if (layoutParams.x < 0) {
            layoutParams.x = -screenWidth / 2;
        } else {
            layoutParams.x = screenWidth / 2;
        }

        // Shrink the icon, then restore the window layout.
        iconView.animate().scaleY(0.0f).scaleX(0.0f).setDuration(100);
        handler.postDelayed(hideRunnable, 100);
    }

    public void hide() {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Acts only when the config and the window both show the button. After a 100 ms fade the
        // window is set GONE and shrunk back to wrap size.
        if (getSettings().visibility == View.VISIBLE && rootView.getVisibility() == View.VISIBLE) {
            AppLog.logDebug(logTag, "hideActivator");
            iconView.setVisibility(View.INVISIBLE);
            iconView.startAnimation(Utils.loadAnimation(context, R.anim.fade_out));

            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.setVisibility(View.GONE);
                    iconView.clearAnimation();
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
            }, 100);
        }

    }

    /**
     * used to display activator
     *
     **/
    public void show() {

        // && binds tighter than ||, so an invisible icon alone is enough to run this, whatever the
        // config says.
        if (getSettings().visibility == View.VISIBLE && rootView.getVisibility() == View.GONE || iconView.getVisibility() == View.INVISIBLE) {
            AppLog.logDebug(logTag, "showActivator");
            // Resets the icon to the window origin at zero scale so it grows in from nothing at
            // the current parameters.
            iconView.setX(0);
            iconView.setY(0);
            iconView.setScaleX(0);
            iconView.setScaleY(0);
            windowManager.updateViewLayout(rootView, layoutParams);
            rootView.setOnTouchListener(touchListener);
            iconView.clearAnimation();
            rootView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100);
        }

    }

    public void restorePosition() {
        // Moves back to the saved position and clears the flag that keeps the button in the
        // notification.
        setPosition(Utils.getIntPref(context, "ACTIVATOR", "X", 0), Utils.getIntPref(context, "ACTIVATOR", "Y", 0));
        show();
        Utils.saveBooleanPref(context, "ACTIVATORINNOTI", false);
    }

    public void showNotification() {
        int requestCode = new Random().nextInt(9999);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notipanel);
        Intent newIntent = new Intent(context, MainActivity.class);
        // Setting this flag makes refreshVisibility keep the window hidden and repost the
        // notification.
        Utils.saveBooleanPref(context, "ACTIVATORINNOTI", true);

        bindNotificationButtons(remoteViews);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // API 26 and later need a channel. Creating one with an id that already exists leaves it
        // in place, so calling this again is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("drawer_noti", "Drawer Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "drawer_noti");
            builder.setSmallIcon(R.drawable.ic_noti_launcher);
            builder.setContentTitle((CharSequence) "Drawer");
            builder.setAutoCancel(true);
            builder.setOngoing(true);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);
            // A fixed id of 10 means each call replaces the earlier notification instead of adding
            // another.
            notificationManager.notify(10, builder.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_noti_launcher);
            builder.setContentTitle((CharSequence) "Drawer");
            builder.setAutoCancel(true);
            builder.setOngoing(true);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);

            notificationManager.notify(10, builder.build());
        }
    }

    /**
     * Gives callers the overlay root, for example to post work to its UI thread.
     */
    public FrameLayout getRootView() {
        return rootView;
    }
}
