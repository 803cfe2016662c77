/*
 * Builds and drives a floating overlay panel: a card holding a ViewPager with one grid of shortcut
 * icons per enabled tab, a row of page indicators and a tab-name label, added to the screen
 * through the WindowManager. init must run first because it creates the page list, the inflater,
 * the window parameters and the animations. loadItems fills the pages from the tab and shortcut
 * tables, and addToWindow then inflates the views, attaches grid adapters and indicators, and adds
 * the still hidden root view. The panel opens through showAt, showNotification or an edge drag fed
 * into handleTouch, and hide plays an exit animation before hiding the root view again. Reload
 * methods read the tables on worker threads and post their view updates back through rootView, so
 * the items list is shared between those threads and the UI thread.
 */
package ace.jun.activearea;

import ace.jun.model.ConfigManager;
import ace.jun.model.Page;
import ace.jun.model.ShortcutItem;
import ace.jun.model.ShortcutTable;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;
import ace.jun.adapter.TabPagerAdapter;
import ace.jun.adapter.ServiceAdapter;
import ace.jun.adapter.ServiceItem;
import ace.jun.ads.TabNames;
import ace.jun.service.ServiceProgress;
import ace.jun.service.ShortcutActions;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.ShortcutIcons;
import ace.jun.tool.Utils;
import app.options.view.RootView;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Owns every view of the panel plus the touch state that decides whether a gesture drags the card,
 * switches pages or closes it.
 */
public class ServiceView {
    private final String tag = "ServiceView";
    private Context context;
    private WindowManager windowManager;
    /**
     * Pages in pager order; only pinned (enabled) tabs are kept, and the reload and sync paths
     * re-sort them by order.
     */
    private ArrayList<Page> items;
    private RootView rootView;
    private ConfigManager settings;
    private CardView card;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private LinearLayout indicatorContainer;
    private TextView tabLabel;
    private HorizontalScrollView indicatorScroll;
    private Resources resources;
    /**
     * Activator that is hidden when an edge drag begins and shown again once the panel hides; it
     * may be null, and hide checks for that.
     */
    private FloatingActivator callback;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * shown routes later edge events to rootView; hiding blocks a second exit animation until the
     * delayed reset runs; swipePending stays true from touch-down until a swipe turns the page, so
     * an unmoved tap closes the panel.
     */
    private boolean shown, hiding, swipePending;
    /**
     * Reference x for swipe detection, moved to the current finger x after every page step so one
     * long drag can step through several pages.
     */
    private float touchStartX;

    /**
     * Pixel dimensions read in init, plus pager bookkeeping: currentPage follows the pager, while
     * currentIndex names the indicator drawn as focused and only catches up when scrollToTab's
     * posted runnable runs. edgeSide is 0 left, 1 right, 2 bottom, 3 no edge.
     */
    private int tabLabelHeight, minItemSize, itemSpace, pageRows, pagerHeight, pagerOffset,
            focusIndicatorPadding, noIndicatorPadding, indicatorSize, edgeSide, swipeThreshold,
            rootPadding, quickTouchSize, gridPadding, currentPage, currentIndex, statusBarOffset,
            removeIndex;
    /**
     * lastX/lastY hold the card's screen position taken at the start of the latest drag move;
     * upX/upY hold it at release, so their gap is the size of the final step.
     */
    private int lastX, upX, lastY, upY;

    private TranslateAnimation slideInFromLeft, slideInFromTop, slideInFromRight;
    private AnimationSet leftEnterAnim, rightEnterAnim, scaleInAnim, leftExitAnim, rightExitAnim, bottomExitAnim;
    private AlphaAnimation fadeOutAnim;

    /**
     * Milliseconds; fadeDuration also sets how long hide waits before hiding the root view.
     */
    private final int slideDuration = 200, fadeDuration = 150;

    /**
     * Only stores its collaborators; init must be called before any other method.
     */
    public ServiceView (Context context, Resources resources, WindowManager windowManager, ConfigManager configManager) {
        this.context = context;
        this.resources = resources;
        this.windowManager = windowManager;
        this.settings = configManager;
    }

    /**
     * Re-reads the tab's shortcuts keyed by page.title and rebuilds page.services as one
     * ServiceItem per shortcut, in table order. It runs on worker threads, so the owning adapter
     * must be notified on the UI thread afterwards.
     */
    private void loadIcons (Page page) {
        String iconTheme = Utils.getPref(context, "icon", "iconpack", "SQUARE_BACKCOLOR");
        int iconColor = Utils.getIntPref(context, "icon", "toolcolor", Color.WHITE);

        page.apps = new ShortcutTable(context, page.title).getAllItems();
        // The same services list is refilled on each reload; without clearing it, every reload
        // would append a second copy of each item.
        page.services.clear();

        for (ShortcutItem shortcutItem : page.apps) {
            ServiceItem item = new ServiceItem();
            item.component = shortcutItem.activityName;
            item.target = shortcutItem.packageName;
            item.label = shortcutItem.name;
            item.type = shortcutItem.type;

            // Tool items get a tool icon tinted with the tool colour. Apps, and any item with a
            // non-empty component, get the styled app icon. Any other item falls back to its
            // stored original icon, passed through the current style.
            if (item.type.equals(TabNames.TOOL)) {
                item.icon = ShortcutIcons.loadToolIcon(item.target, iconTheme, iconColor);
            } else {
                if (item.type.equals(TabNames.APP) || item.component.length() > 0) {
                    item.icon = ShortcutIcons.loadAppIconStyled(item.target, item.component, iconTheme);
                } else {
                    item.icon = ShortcutIcons.applyIconStyle(item.target, Utils.loadDrawable(shortcutItem.originalIcon), iconTheme);
                }
            }

            page.services.add(item);
        }
    }

    /**
     * Attaches a fresh adapter to a single page's grid, with column count and spacing taken from
     * the current settings.
     */
    private void setupGrid (Page page) {
        page.serviceAdapter = new ServiceAdapter(context, page.services, settings, this);
        page.grid.setAdapter(page.serviceAdapter);
        page.grid.setNumColumns(settings.getTabOptionConfig().columns);
        page.grid.setSelector(resources.getDrawable(R.drawable.grid_background));
        page.grid.setHorizontalSpacing(itemSpace);
        page.grid.setVerticalSpacing(itemSpace);
    }

    /**
     * Same setup as setupGrid, applied to every page; addToWindow relies on it because loadItems
     * creates grids without adapters.
     */
    private void setupGrids () {
        for (Page page : items) {
            page.serviceAdapter = new ServiceAdapter(context, page.services, settings, this);
            page.grid.setAdapter(page.serviceAdapter);
            page.grid.setNumColumns(settings.getTabOptionConfig().columns);
            page.grid.setSelector(resources.getDrawable(R.drawable.grid_background));
            page.grid.setHorizontalSpacing(itemSpace);
            page.grid.setVerticalSpacing(itemSpace);
        }
    }

    /**
     * Rebuilds one indicator view per page and focuses the first page. Focus is shown only through
     * vertical padding: focusIndicatorPadding for the focused page and noIndicatorPadding for the
     * rest.
     */
    private void buildIndicators () {
        indicatorContainer.removeAllViews();
        // With no pages the container stays empty and the label and indices are left alone,
        // because the code below reads items.get(0).
        if (items.size() == 0) return;
        Page page;
        LinearLayout.LayoutParams lp;
        for (int i = 0, l = items.size(); i < l; i++) {
            page = items.get(i);
            lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            page.pageView = inflater.inflate(R.layout.indicator_layout, null);
            page.pageView.setLayoutParams(lp);
            page.pageView.setPadding(0, noIndicatorPadding, 0, noIndicatorPadding);
            ((ImageView) page.pageView.findViewById(R.id.iv_indicator)).setColorFilter(settings.getTabOptionConfig().iconColor);
            indicatorContainer.addView(page.pageView);
        }

        // Indicators are hidden when there is one column or only one page; refreshLayout repeats
        // this rule.
        if (settings.getTabOptionConfig().columns == 1 || items.size() == 1) {
            indicatorContainer.setVisibility(View.GONE);
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
        }

        // The label, the focused indicator and both indices are reset to page 0, and that page is
        // marked viewed.
        tabLabel.setText(items.get(0).name);
        items.get(0).pageView.setPadding(0, focusIndicatorPadding, 0, focusIndicatorPadding);
        items.get(0).viewed = true;

        currentIndex = 0;
        currentPage = 0;
    }

    /**
     * On each page change the new page is marked viewed at once, while the indicator work is
     * posted so it runs after the current layout pass.
     */
    private void setupPageListener () {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                indicatorScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = position;
                        // Drops focus from the indicator that currently holds it before
                        // scrollToTab focuses the new one and moves currentIndex on.
                        items.get(currentIndex).pageView.setPadding(0, noIndicatorPadding, 0, noIndicatorPadding);
                        items.get(currentIndex).pageView.invalidate();
                        scrollToTab(indicatorScroll, items.get(position).pageView, position);
                    }
                });

                items.get(position).viewed = true;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    /**
     * Centres the given indicator in the scroll view, then updates the label and focus for that
     * index. Example: an indicator spanning 300 to 340 in a 200-wide scroller scrolls to
     * (300+340-200)/2 = 220, which puts the indicator's centre (320) at the middle of the visible
     * 220 to 420 range.
     */
    private final void scrollToTab (HorizontalScrollView scrollView, View view, final int index) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int left = view.getLeft();
                int right = view.getRight();
                int width = scrollView.getWidth();

                scrollView.smoothScrollTo((left + right - width) / 2, 0);
                tabLabel.setText(items.get(index).name);

                items.get(index).pageView.setPadding(0, focusIndicatorPadding, 0, focusIndicatorPadding);
                items.get(index).pageView.invalidate();
                currentIndex = index;
            }
        });
    }

    /**
     * Recomputes icons for the page's existing service items using the current icon preferences.
     * It pairs service i with shortcut row i, so it assumes page.services was built by loadIcons
     * from the same table, in the same order.
     */
    private void applyIconTint (Page page) {
        String iconTheme = Utils.getPref(context, "icon", "iconpack", "SQUARE_BACKCOLOR");
        int iconColor = Utils.getIntPref(context, "icon", "toolcolor", Color.WHITE);
        ArrayList<ShortcutItem> shortcutItems = new ShortcutTable(context, page.title).getAllItems();

        for (int i = 0; i < shortcutItems.size(); i++) {
            if (page.services.get(i).type.equals(TabNames.TOOL)) {
                page.services.get(i).icon = ShortcutIcons.loadToolIcon(page.services.get(i).target, iconTheme, iconColor);
            } else {
                if (page.services.get(i).type.equals(TabNames.APP) || page.services.get(i).component.length() > 0) {
                    page.services.get(i).icon = ShortcutIcons.loadAppIconStyled(page.services.get(i).target, page.services.get(i).component, iconTheme);
                } else {
                    page.services.get(i).icon = ShortcutIcons.applyIconStyle(page.services.get(i).target, Utils.loadDrawable(shortcutItems.get(i).originalIcon), iconTheme);
                }
            }
        }
    }

    /**
     * Builds every animation once, from init. The slide-ins use absolute offsets of 50 px. The
     * enter sets combine a fade-in with a one-card-width slide over slideDuration. The exit sets
     * combine a fade-out with a half-size slide over fadeDuration. The fadeInAlpha object is
     * shared by three sets.
     */
    private void createAnimations () {
        AlphaAnimation fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation fadeOutAlpha = new AlphaAnimation(1.0f, 0.0f);

        slideInFromRight = new TranslateAnimation(50, 0, 0, 0);
        slideInFromRight.setDuration(slideDuration);

        slideInFromLeft = new TranslateAnimation(-50, 0, 0, 0);
        slideInFromLeft.setDuration(slideDuration);

        slideInFromTop = new TranslateAnimation(0, 0, -50, 0);
        slideInFromTop.setDuration(slideDuration);

        // Grows from nothing to full size around the centre of the parent; this is the centred
        // opening used by showAt and showNotification.
        ScaleAnimation scaleUp = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
                ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
        scaleInAnim = new AnimationSet(true);
        scaleInAnim.setDuration(slideDuration);
        scaleInAnim.addAnimation(fadeInAlpha);
        scaleInAnim.addAnimation(scaleUp);

        // Starts one card width to the left of its final place; showAt plays this set when the
        // card opens on the left.
        TranslateAnimation slideFromRightEdge = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        leftEnterAnim = new AnimationSet(true);
        leftEnterAnim.setDuration(slideDuration);
        leftEnterAnim.addAnimation(fadeInAlpha);
        leftEnterAnim.addAnimation(slideFromRightEdge);

        // Starts one card width to the right of its final place, which suits a card opening on the
        // right.
        TranslateAnimation slideFromLeftEdge = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        rightEnterAnim = new AnimationSet(true);
        rightEnterAnim.setDuration(slideDuration);
        rightEnterAnim.addAnimation(fadeInAlpha);
        rightEnterAnim.addAnimation(slideFromLeftEdge);

        // The exit sets move half the card's own width or height while fading, matching the edge
        // recorded in edgeSide.
        TranslateAnimation slideOutToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        leftExitAnim = new AnimationSet(true);
        leftExitAnim.setDuration(fadeDuration);
        leftExitAnim.addAnimation(fadeOutAlpha);
        leftExitAnim.addAnimation(slideOutToLeft);

        TranslateAnimation slideOutToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        rightExitAnim = new AnimationSet(true);
        rightExitAnim.setDuration(fadeDuration);
        rightExitAnim.addAnimation(fadeOutAlpha);
        rightExitAnim.addAnimation(slideOutToRight);

        TranslateAnimation slideOutDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        bottomExitAnim = new AnimationSet(true);
        bottomExitAnim.setDuration(fadeDuration);
        bottomExitAnim.addAnimation(fadeOutAlpha);
        bottomExitAnim.addAnimation(slideOutDown);

        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(fadeDuration);
    }

    /**
     * Full-screen translucent overlay window. Android 8.0 (API 26) and later require
     * TYPE_APPLICATION_OVERLAY for app overlays, so the older system-alert type is used only below
     * that level.
     */
    private void initWindowParams() {
        windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
    }

    /**
     * Reads the top of the visible display frame, for example 0 when nothing covers the top. It
     * needs rootView attached, so callers use it inside posted runnables.
     */
    private int getStatusBarHeight () {
        Rect rect = new Rect();

        rootView.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Maps a 0 to 100 percentage to a 0 to 255 alpha with integer maths; 50 gives 50*255/100 = 127
     * and 100 gives 255.
     */
    private int toAlpha (int transparency) {
        int alpha = 255;
        alpha = transparency * alpha / 100;
        return alpha;
    }

    private boolean isFlagSet (int flags) {
        return Utils.isEnabled(flags);
    }

    // The card moves only when the animation option is on; its positions are the same either way.
    private void animateCard (Animation animation) {
        if (isFlagSet(settings.getTabOptionConfig().anim)) card.startAnimation(animation);
    }

    // With auto-fit the pager is as many rows high as the fullest page needs.
    private int visibleRows () {
        // Example: auto-fit with pages of 7 and 3 items in 4 columns gives (7+4-1)/4 = 2 rows.
        // With no pages at all it gives 0 rows.
        if (!isFlagSet(settings.getTabOptionConfig().autoFit)) return settings.getTabOptionConfig().rows;
        int most = 0;
        for (Page page : items) most = Math.max(most, page.services.size());
        return (most + settings.getTabOptionConfig().columns - 1) / settings.getTabOptionConfig().columns;
    }

    /**
     * Marks the panel shown and plays the short 50 px slide for edges 0 to 2; edge 3 plays
     * nothing. Callers set the final card position right after this call.
     */
    private void startEdgeAnimation (int side) {
        int[] lastLoc = new int[2];

        shown = true;
        card.getLocationOnScreen(lastLoc);

        switch (side) {
            case 0:
                animateCard(slideInFromRight);
                break;
            case 1:
                animateCard(slideInFromLeft);
                break;
            case 2:
                animateCard(slideInFromTop);
                break;
        }
    }

    // Lets the panel follow the finger while it is dragged in from an edge
    private void moveCard (int side, MotionEvent event, int[] lastLoc) {
        // Left edge: the card's right side tracks the finger while its left side is still within
        // rootPadding of the screen edge. Once the card is fully in, it only moves when the new
        // position is further left, so it can be pushed back but not pulled past the edge.
        switch (side) {
            case 0:
                if (lastLoc[0] - rootPadding < 0) card.setX(event.getX() - card.getWidth());
                else {
                    if (lastLoc[0] > event.getX() - card.getWidth()) {
                        card.setX(event.getX() - card.getWidth());
                    }
                }
                break;
            case 1:
                // Right edge: the card's left is set to the event x plus the root width. Once it
                // has come in past rootPadding, it only moves back to the right.
                if (lastLoc[0] > rootView.getWidth() - card.getWidth() - rootPadding) card.setX(event.getX() + rootView.getWidth());
                else {
                    if (lastLoc[0] < event.getX() + rootView.getWidth()) {
                        card.setX(event.getX() + rootView.getWidth());
                    }
                }
                break;
            case 2:
                // Bottom edge: the same rule on the y axis, using the root height and card height.
                if (lastLoc[1] > rootView.getHeight() - card.getHeight() - rootPadding) card.setY(event.getY() + rootView.getHeight());
                else {
                    if (lastLoc[1] < event.getY() + rootView.getHeight()) {
                        card.setY(event.getY() + rootView.getHeight());
                    }
                }
                break;
        }

        // These are the positions read before this move, so lastX/lastY lag one event behind the
        // card; snapOnRelease uses that lag to measure the final step.
        lastX = lastLoc[0];
        lastY = lastLoc[1];
    }

    /**
     * Before a drag, parks the card just outside the chosen edge. With the centre option, the
     * other axis is centred. Otherwise the card's middle lines up with the finger, clamped on
     * screen. Example: screen 2000, card 600, padding 20, touch y 1600: the card would end at
     * 2200, so y becomes 1600-(2200-2000+20) = 1380 and its bottom sits 20 px above the screen
     * edge.
     */
    private void positionCardAtEdge (int side, MotionEvent event) {
        int screenH = rootView.getHeight();
        int screenW = rootView.getWidth();
        int cardH = card.getHeight();
        int cardW = card.getWidth();
        int verticalCenter = (screenH / 2) - (cardH / 2);
        int horizontalCenter = (screenW / 2) - (cardW / 2);
        // The raw screen y is shifted by the status bar offset measured just before this call,
        // then by half the card height.
        float newTouchY = event.getRawY() - statusBarOffset - cardH / 2;
        float newTouchX = event.getRawX() - cardW / 2;

        AppLog.logDebug(tag, "rootheight : " + screenH);
        AppLog.logDebug(tag, "rootwidth : " + screenW);
        AppLog.logDebug(tag, "height : " + cardH);
        AppLog.logDebug(tag, "width : " + cardW);

        if (isFlagSet(settings.getTabOptionConfig().center)) {
            switch (side) {
                case 0:
                    card.setX(-(rootPadding + cardW));
                    card.setY(verticalCenter);
                    break;
                case 1:
                    card.setX(screenW + rootPadding);
                    card.setY(verticalCenter);
                    break;
                case 2:
                    // In centred mode the bottom card starts one extra card height lower than in
                    // the non-centred case.
                    card.setY(screenH + cardH + rootPadding);
                    card.setX(horizontalCenter);
                    break;
            }
        } else {
            switch (side) {
                case 0:
                    card.setX(-(cardW + rootPadding));
                    if (newTouchY < 0) {
                        card.setY(rootPadding);
                    } else if (cardH + newTouchY > screenH) {
                        card.setY(newTouchY - ((newTouchY + cardH) - screenH + rootPadding));
                    } else {
                        card.setY(newTouchY);
                    }
                    break;
                case 1:
                    card.setX(screenW + rootPadding);
                    if (newTouchY < 0) {
                        card.setY(rootPadding);
                    } else if (cardH + newTouchY > screenH) {
                        card.setY(newTouchY - ((newTouchY + cardH) - screenH + rootPadding));
                    } else {
                        card.setY(newTouchY);
                    }
                    break;
                case 2:
                    card.setY(screenH + rootPadding);
                    if (newTouchX < 0) {
                        card.setX(rootPadding);
                    } else if (cardW + newTouchX > screenW) {
                        card.setX(newTouchX - ((newTouchX + cardW) - screenW + rootPadding));
                    } else {
                        card.setX(newTouchX);
                    }
                    break;
            }
        }
    }

    // On release, either opens the dragged panel or hides it again
    private void snapOnRelease (int side, int[] lastLoc) {
        // Example of the last-step size: lastX -500 and upX -420 give |420-500| = 80, which is
        // compared with quickTouchSize.
        upX = lastLoc[0];
        upY = lastLoc[1];

        int quickTouch_side = Math.abs(Math.abs(upX) - Math.abs(lastX));
        int quickTouch_bottom = Math.abs(Math.abs(upY) - Math.abs(lastY));

        AppLog.logDebug(tag, "move_X : " + lastX);
        AppLog.logDebug(tag, "up_X : " + upX);
        AppLog.logDebug(tag, "move_Y : " + lastY);
        AppLog.logDebug(tag, "up_Y : " + upY);
        AppLog.logDebug(tag, "quickTouch_side : " + quickTouch_side);
        AppLog.logDebug(tag, "quickTouch_bottom : " + quickTouch_bottom);
        AppLog.logDebug(tag, "quickTouch_size : " + quickTouchSize);

        // Per edge, in this order: a last step back toward the edge hides; a last inward step
        // larger than quickTouchSize opens; otherwise the panel opens only if it was dragged in
        // far enough. In centred mode an opened card jumps to the screen centre.
        if (isFlagSet(settings.getTabOptionConfig().center)) {
            switch (side) {
                case 0:
                    if (lastX > upX) {
                        AppLog.logDebug(tag, "hide");
                        hide();
                    } else if (lastX < upX && quickTouch_side > quickTouchSize) {
                        AppLog.logDebug(tag, "quick_show");
                        startEdgeAnimation(side);
                        card.setY(rootView.getHeight() / 2 - card.getHeight() / 2);
                        card.setX(rootView.getWidth() / 2 - card.getWidth() / 2);
                    } else {
                        // Left threshold: more than one column's share of the card must be
                        // showing. Example: card 800 wide, 4 columns gives 200-800 = -600, so the
                        // card's left must be past -600, which means over 200 px visible. Columns
                        // must be nonzero here.
                        if (lastLoc[0] > (card.getWidth() / settings.getTabOptionConfig().columns) - card.getWidth()) {
                            AppLog.logDebug(tag, "show");
                            startEdgeAnimation(side);
                            card.setY(rootView.getHeight() / 2 - card.getHeight() / 2);
                            card.setX(rootView.getWidth() / 2 - card.getWidth() / 2);
                        } else {
                            AppLog.logDebug(tag, "hide2");
                            hide();
                        }
                    }
                    break;
                case 1:
                    if (lastX < upX) {
                        AppLog.logDebug(tag, "hide");
                        hide();
                    } else if (lastX > upX && quickTouch_side > quickTouchSize) {
                        AppLog.logDebug(tag, "quick_show");
                        startEdgeAnimation(side);
                        card.setY(rootView.getHeight() / 2 - card.getHeight() / 2);
                        card.setX(rootView.getWidth() / 2 - card.getWidth() / 2);
                    } else {
                        if (lastLoc[0] < rootView.getWidth() - (card.getWidth() / settings.getTabOptionConfig().columns)) {
                            AppLog.logDebug(tag, "show");
                            startEdgeAnimation(side);
                            card.setY(rootView.getHeight() / 2 - card.getHeight() / 2);
                            card.setX(rootView.getWidth() / 2 - card.getWidth() / 2);
                        } else {
                            AppLog.logDebug(tag, "hide2");
                            hide();
                        }
                    }
                    break;
                case 2:
                    if (lastY < upY) {
                        AppLog.logDebug(tag, "hide");
                        hide();
                    } else if (lastY > upY && quickTouch_bottom > quickTouchSize) {
                        AppLog.logDebug(tag, "quick_show");
                        startEdgeAnimation(side);
                        card.setY(rootView.getHeight() / 2 - card.getHeight() / 2);
                        card.setX(rootView.getWidth() / 2 - card.getWidth() / 2);
                    } else {
                        // The bottom edge measures the visible share in rows of the configured row
                        // count, not the auto-fit count; rows must be nonzero here.
                        if (lastLoc[1] < rootView.getHeight() - (card.getHeight() / settings.getTabOptionConfig().rows)) {
                            AppLog.logDebug(tag, "show");
                            startEdgeAnimation(side);
                            card.setY(rootView.getHeight() / 2 - card.getHeight() / 2);
                            card.setX(rootView.getWidth() / 2 - card.getWidth() / 2);
                        } else {
                            AppLog.logDebug(tag, "hide2");
                            hide();
                        }
                    }
                    break;
            }
        } else {
            // Outside centred mode only the axis facing the edge is snapped, to rootPadding from
            // that edge; the other axis keeps the position from the drag.
            switch (side) {
                case 0:
                    if (lastX > upX) {
                        AppLog.logDebug(tag, "hide");
                        hide();
                    } else if (lastX < upX && quickTouch_side > quickTouchSize) {
                        AppLog.logDebug(tag, "quick_show");
                        startEdgeAnimation(side);
                        card.setX(rootPadding);
                    } else {
                        if (lastLoc[0] > (card.getWidth() / settings.getTabOptionConfig().columns) - card.getWidth()) {
                            AppLog.logDebug(tag, "show");
                            startEdgeAnimation(side);
                            card.setX(rootPadding);
                        } else {
                            AppLog.logDebug(tag, "hide2");
                            hide();
                        }
                    }
                    break;
                case 1:
                    if (lastX < upX) {
                        AppLog.logDebug(tag, "hide");
                        hide();
                    } else if (lastX > upX && quickTouch_side > quickTouchSize) {
                        AppLog.logDebug(tag, "quick_show");
                        startEdgeAnimation(side);
                        card.setX(rootView.getWidth() - card.getWidth() - rootPadding);
                    } else {
                        if (lastLoc[0] < rootView.getWidth() - (card.getWidth() / settings.getTabOptionConfig().columns)) {
                            AppLog.logDebug(tag, "show");
                            startEdgeAnimation(side);
                            card.setX(rootView.getWidth() - card.getWidth() - rootPadding);
                        } else {
                            AppLog.logDebug(tag, "hide2");
                            hide();
                        }
                    }
                    break;
                case 2:
                    if (lastY < upY) {
                        AppLog.logDebug(tag, "hide");
                        hide();
                    } else if (lastY > upY && quickTouch_bottom > quickTouchSize) {
                        AppLog.logDebug(tag, "quick_show");
                        startEdgeAnimation(side);
                        card.setY(rootView.getHeight() - card.getHeight() - rootPadding);
                    } else {
                        if (lastLoc[1] < rootView.getHeight() - (card.getHeight() / settings.getTabOptionConfig().rows)) {
                            AppLog.logDebug(tag, "show");
                            startEdgeAnimation(side);
                            card.setY(rootView.getHeight() - card.getHeight() - rootPadding);
                        } else {
                            AppLog.logDebug(tag, "hide2");
                            hide();
                        }
                    }
                    break;
            }
        }
    }

    // edgeSide: 0 left, 1 right, 2 bottom, 3 opened without an edge
    private void startHideAnimation () {
        // Set before the animation so a repeated hide call inside fadeDuration will not start a
        // second exit. If the animation option is off nothing plays, but hide still waits
        // fadeDuration.
        hiding = true;
        if (edgeSide == 0) {
            animateCard(leftExitAnim);
        } else if (edgeSide == 1) {
            animateCard(rightExitAnim);
        } else if (edgeSide == 2) {
            animateCard(bottomExitAnim);
        } else {
            animateCard(fadeOutAnim);
        }
    }

    /**
     * Shared by the root view and the indicator area. A tap with no swipe closes the panel, and a
     * horizontal drag beyond swipeThreshold moves the pager one page. Returning true keeps the
     * rest of each gesture coming to this listener.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    swipePending = true;
                    touchStartX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipePending) hide();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger right advances a page. Example: threshold 40, down at 100,
                    // move to 145: 45 > 40, so the next page is shown and the start resets to 145,
                    // and another 40+ px move is needed for the following page.
                    if (event.getX() - touchStartX > swipeThreshold) {
                        touchStartX = event.getX();
                        swipePending = false;
                        // At the last or first page the swipe still clears swipePending, so
                        // lifting the finger does not close the panel.
                        if (currentPage < items.size() - 1) {
                            pager.post(new Runnable() {
                                @Override
                                public void run() {
                                    pager.setCurrentItem(currentPage + 1, true);
                                }
                            });
                            AppLog.logDebug("right", "" + (currentPage + 1));
                        }
                    } else if (touchStartX - event.getX() > swipeThreshold) {
                        touchStartX = event.getX();
                        swipePending = false;
                        if (currentPage > 0) {
                            pager.post(new Runnable() {
                                @Override
                                public void run() {
                                    pager.setCurrentItem(currentPage - 1, true);
                                }
                            });
                            AppLog.logDebug("left", "" + (currentPage - 1));
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Order matters: createView creates the views the later steps use, and the grids need adapters
     * before they are shown. The root view is added while still GONE, so nothing appears until a
     * show call. loadItems should run before this so the pages exist.
     */
    public void addToWindow () {
        createView();
        setupGrids();
        buildIndicators();
        setupPageListener();
        applyBackground();
        windowManager.addView(rootView, windowLayoutParams);
        rootView.bringToFront();
    }

    /**
     * Opens the panel without an edge drag (edgeSide 3). Only the sign of px is used, picking the
     * left or the right side; py is only logged.
     */
    public void showAt (float px, float py, final MotionEvent event) {
        AppLog.logDebug(tag, "px : " + px);
        AppLog.logDebug(tag, "py : " + py);
        shown = true;
        edgeSide = 3;
        // The card stays invisible while the root becomes visible, and its placement is posted so
        // that rootView and card report measured sizes when the position is computed.
        card.setVisibility(View.INVISIBLE);
        rootView.setVisibility(View.VISIBLE);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                card.setVisibility(View.VISIBLE);
                int screenH = rootView.getHeight();
                int screenW = rootView.getWidth();
                int cardH = card.getHeight();
                int cardW = card.getWidth();
                int verticalCenter = (screenH / 2) - (cardH / 2);
                int horizontalCenter = (screenW / 2) - (cardW / 2);
                float newTouchY = event.getRawY() - getStatusBarHeight() - cardH / 2;

                AppLog.logDebug(tag, "rootheight : " + screenH);
                AppLog.logDebug(tag, "rootwidth : " + screenW);
                AppLog.logDebug(tag, "height : " + cardH);
                AppLog.logDebug(tag, "width : " + cardW);
                AppLog.logDebug(tag, "centerX : " + horizontalCenter);
                AppLog.logDebug(tag, "centerY : " + verticalCenter);

                if (isFlagSet(settings.getTabOptionConfig().center)) {
                    card.setY(verticalCenter);
                    card.setX(horizontalCenter);
                    animateCard(scaleInAnim);
                } else {
                    // A negative px places the card rootPadding from the left edge; otherwise its
                    // right side sits rootPadding from the right edge. The vertical clamp matches
                    // positionCardAtEdge.
                    if (px < 0) {
                        card.setX(rootPadding);
                        if (newTouchY < 0) {
                            card.setY(rootPadding);
                        } else if (cardH + newTouchY > screenH) {
                            card.setY(newTouchY - ((newTouchY + cardH) - screenH + rootPadding));
                        } else {
                            card.setY(newTouchY);
                        }
                        animateCard(leftEnterAnim);
                    } else {
                        card.setX(screenW - cardW - rootPadding);
                        if (newTouchY < 0) {
                            card.setY(rootPadding);
                        } else if (cardH + newTouchY > screenH) {
                            card.setY(newTouchY - ((newTouchY + cardH) - screenH + rootPadding));
                        } else {
                            card.setY(newTouchY);
                        }
                        animateCard(rightEnterAnim);
                    }
                }
            }
        });
        rootView.setOnTouchListener(touchListener);
    }

    /**
     * On a worker thread, reloads the icons and the name of the page whose id matches, then posts
     * the adapter refresh and the label update. The progress service is stopped whether or not a
     * page was found.
     */
    public void refreshItem (final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Page page : items) {
                    if (page.id == id) {
                        loadIcons(page);
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                page.serviceAdapter.notifyDataSetChanged();
                            }
                        });

                        page.name = new TabTable(context).getTab(id).name;
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the page on show names the label.
                                if (pager.getCurrentItem() == items.indexOf(page)) tabLabel.setText(page.name);
                            }
                        });

                        break;
                    }
                }
                context.stopService(new Intent(context, ServiceProgress.class));
            }
        }).start();
    }

    /**
     * Receives edge gestures from the activator while the panel is closed, and forwards events to
     * rootView once it is open. The card's screen location is read before acting, so a move
     * records where the card was before that move.
     */
    public void handleTouch (final int edge, final MotionEvent event) {
        final int[] lastLoc = new int[2];
        // Updated on every event so that a later hide picks the exit animation for this edge.
        edgeSide = edge;
        card.getLocationOnScreen(lastLoc);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!shown) {
                    callback.hide();

                    // Drops any leftover animation and hides the card so it does not flash at its
                    // old position before it is parked off the edge.
                    card.clearAnimation();
                    card.setVisibility(View.INVISIBLE);
                    rootView.setVisibility(View.VISIBLE);

                    // The first post waits for the root layout so the status bar and sizes are
                    // measurable; the nested post shows the card only after it has been placed.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            statusBarOffset = getStatusBarHeight();
                            positionCardAtEdge(edge, event);
                            card.post(new Runnable() {
                                @Override
                                public void run() {
                                    card.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });

                    rootView.setOnTouchListener(touchListener);
                } else {
                    rootView.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!shown) {
                    snapOnRelease(edge, lastLoc);
                } else {
                    rootView.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!shown) {
                    moveCard(edge, event, lastLoc);
                } else {
                    rootView.dispatchTouchEvent(event);
                }
                break;
        }
    }

    public void setCallback (FloatingActivator callback) {
        this.callback = callback;
    }

    /**
     * Runs on a worker thread. A package with no launch activity gives a null intent, so setFlags
     * throws and control reaches the catch block. That block shows a toast and then tries the
     * store details page for the package.
     */
    public void launchApp (final String packageName) {
        AppLog.logDebug(tag, packageName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    localIntent.setFlags(320864256);
                    context.startActivity(localIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast is posted to rootView because this code runs on a plain worker
                    // thread.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getResources().getString(R.string.none_app), Toast.LENGTH_LONG).show();
                        }
                    });

                    Intent launchIntent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(launchIntent);
                    } catch (ActivityNotFoundException notFound) {
                        notFound.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Chooses the action from componentName: shortcut entries open their stored intent URI, tool
     * entries run an action, and anything else opens the app's system settings page. The panel is
     * hidden in every case.
     */
    public void launchByType (String packageName, String componentName) {
        if (componentName.equals(TabNames.SHORTCUTS)) openIntentUri(packageName);
        else if (componentName.equals(TabNames.TOOL)) startService(packageName);
        else openAppSettings(packageName);
        hide();
    }

    /**
     * Like launchByType, but decides by itemName and falls back to launching the activity
     * component.
     */
    public void openItem (String packageName, String componentName, String itemName) {
        if (itemName.equals(TabNames.SHORTCUTS)) openIntentUri(packageName);
        else if (itemName.equals(TabNames.TOOL)) startService(packageName);
        else launchComponent(packageName, componentName);
        hide();
    }

    /**
     * Creates the page list, so loadItems and createView depend on it. Some dimensions come from
     * the injected Resources and others from the context's own.
     */
    public void init () {
        items = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tabLabelHeight = resources.getDimensionPixelSize(R.dimen.service_tablabel_height);
        minItemSize = context.getResources().getDimensionPixelSize(R.dimen.service_minsize_item);
        itemSpace = context.getResources().getDimensionPixelSize(R.dimen.service_item_space);
        gridPadding = context.getResources().getDimensionPixelSize(R.dimen.service_grid_padding);
        focusIndicatorPadding = resources.getDimensionPixelSize(R.dimen.service_focus_indicator);
        noIndicatorPadding = resources.getDimensionPixelSize(R.dimen.service_no_indicator);
        indicatorSize = resources.getDimensionPixelSize(R.dimen.service_size_indicator);
        swipeThreshold = resources.getDimensionPixelSize(R.dimen.service_indicator_movepoint);
        rootPadding = resources.getDimensionPixelSize(R.dimen.service_rootpadding);
        quickTouchSize = resources.getDimensionPixelSize(R.dimen.service_quicktouchsize);

        initWindowParams();
        createAnimations();
    }

    /**
     * On a worker thread, removes the first page with the given id, then rebuilds the pager
     * adapter and indicators on the UI thread. The rebuild runs even when no page matched.
     */
    public void removeItem(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = -1;
                for (int i = 0, l = items.size(); i < l; i++) {
                    if (items.get(i).id == id) {
                        index = i;
                        AppLog.logDebug("name", items.get(index).name);
                        AppLog.logDebug("id", "" + items.get(index).id);
                        AppLog.logDebug("order", "" + items.get(index).order);
                        break;
                    }
                }

                if (index >= 0) items.remove(index);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter = new TabPagerAdapter(items);
                        pager.setAdapter(pagerAdapter);
                        buildIndicators();
                    }
                });
            }
        }).start();
    }

    /**
     * Hands the item's target string straight to ShortcutActions.
     */
    public void startService(final String packageName) {
        ShortcutActions.runAction(packageName);
    }

    /**
     * Starts the exact activity through an explicit MAIN/LAUNCHER intent on a worker thread. Any
     * failure falls back to launchApp, which starts its own thread.
     */
    public void launchComponent (final String packageName, final String componentName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLog.logDebug(tag, packageName);
                    AppLog.logDebug(tag, componentName);

                    ComponentName component = new ComponentName(packageName, componentName);

                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.setFlags(320864256);

                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setComponent(component);

                    context.startActivity(launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    launchApp(packageName);
                }
            }
        }).start();
    }

    /**
     * Inflates the panel, caches its views and binds the pager to the current page list. It links
     * the root view back to this object and leaves it GONE until a show call. updateSize then
     * sizes the pager and label.
     */
    public void createView () {
        rootView = (RootView) inflater.inflate(R.layout.mainview_layout, null);
        card = (CardView) rootView.findViewById(R.id.cv_container);
        indicatorContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_indicator);
        pager = (ViewPager) rootView.findViewById(R.id.vp_grids);
        tabLabel = (TextView) rootView.findViewById(R.id.tv_tablabel);
        indicatorScroll = (HorizontalScrollView) rootView.findViewById(R.id.sv_indicator);

        pagerAdapter = new TabPagerAdapter(items);
        pager.setAdapter(pagerAdapter);

        rootView.setServiceView(this);
        rootView.setVisibility(View.GONE);

        tabLabel.setTextColor(settings.getTabOptionConfig().iconColor);
        // Swipes over the indicator strip turn pages just like swipes on the root.
        indicatorScroll.setOnTouchListener(touchListener);
        indicatorContainer.setOnTouchListener(touchListener);

        updateSize();
    }

    /**
     * Re-reads one tab on a worker thread. If it is disabled, the matching page is removed.
     * Otherwise a new page with fresh icons is added, the list is re-sorted and the grid and pager
     * are rebuilt on the UI thread. Either branch ends by stopping the progress service.
     */
    public void reloadItem (final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TabItem tabItem = new TabTable(context).getTab(id);
                final Page page = new Page();

                if (!tabItem.enabled) {
                    removeIndex = -1;
                    for (int i = 0, l = items.size(); i < l; i++) {
                        AppLog.logDebug("idd", "" + items.get(i).id);
                        if (items.get(i).id == id) {
                            removeIndex = i;
                            AppLog.logDebug("name", items.get(removeIndex).name);
                            AppLog.logDebug("id", "" + items.get(removeIndex).id);
                            AppLog.logDebug("order", "" + items.get(removeIndex).order);
                            break;
                        }
                    }

                    if (removeIndex >= 0) items.remove(removeIndex);
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter = new TabPagerAdapter(items);
                            pager.setAdapter(pagerAdapter);
                            buildIndicators();
                        }
                    });
                } else {
                    page.id = tabItem.getGrid();
                    page.title = tabItem.tabId;
                    page.name = tabItem.name;
                    page.pinned = tabItem.enabled;
                    page.order = tabItem.order;
                    page.icon = tabItem.iconPack;
                    page.color = tabItem.backColor;

                    page.grid = new GridView(context);
                    page.services = new ArrayList<>();
                    loadIcons(page);
                    // In this branch enabled is true, so pinned is true and the page is always
                    // added.
                    if (page.pinned) items.add(page);

                    // Ascending by order; Collections.sort is stable, so pages with equal order
                    // keep their current relative order.
                    Collections.sort(items, new OrderComparator());

                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The grid adapter is attached on the UI thread, after the page is
                            // already in the list.
                            setupGrid(page);
                            pagerAdapter = new TabPagerAdapter(items);
                            pager.setAdapter(pagerAdapter);
                            buildIndicators();
                        }
                    });
                }

                context.stopService(new Intent(context, ServiceProgress.class));
            }
        }).start();
    }

    /**
     * Parses a stored intent URI and starts it as a new task, because the context need not be an
     * Activity. Syntax errors, a missing handler or other failures show a toast. A
     * SecurityException retries once with a plain VIEW of the same string.
     */
    public void openIntentUri (String uri) {
        try {
            Intent intent = Intent.parseUri(uri, 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles the panel: when it is GONE it opens centred with the scale-in animation, otherwise
     * it hides.
     */
    public void showNotification () {
        AppLog.logDebug(tag, "noti_show");

        if (rootView.getVisibility() == View.GONE) {
            edgeSide = 3;
            card.setVisibility(View.INVISIBLE);
            rootView.setVisibility(View.VISIBLE);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    card.setVisibility(View.VISIBLE);
                    animateCard(scaleInAnim);
                    card.setY(rootView.getHeight() / 2 - card.getHeight() / 2);
                    card.setX(rootView.getWidth() / 2 - card.getWidth() / 2);
                }
            });
            shown = true;
            rootView.setOnTouchListener(touchListener);
        } else hide();
    }

    /**
     * The value multiplies the visible row count in the pager height, so it acts as a per-row
     * height. The pager is resized only when the value changes.
     */
    public void setPageRows (int value) {
        if (pageRows != value) {
            pageRows = value;
            updatePagerSize();
        }
    }

    /**
     * Opens the package's details screen; if no activity handles that, it opens the general
     * application list instead.
     */
    public void openAppSettings (String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:"+packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Reads all tabs on the calling thread and rebuilds the list with only enabled tabs, in table
     * order and without sorting. The grids get no adapter here; setupGrids attaches them.
     */
    public void loadItems () {
        ArrayList<TabItem> tabItems = new TabTable(context).getAllTabs();
        items.clear();

        Page page;
        for (TabItem tabItem : tabItems) {
            page = new Page();

            page.id = tabItem.getGrid();
            page.title = tabItem.tabId;
            page.name = tabItem.name;
            page.pinned = tabItem.enabled;
            page.order = tabItem.order;
            page.icon = tabItem.iconPack;
            page.color = tabItem.backColor;

            page.grid = new GridView(context);
            page.services = new ArrayList<>();
            loadIcons(page);
            if (page.pinned) items.add(page);
        }
    }

    public void applyBackground() {
        // Only the alpha comes from the percentage option; the RGB comes from backColor. Example:
        // 80% gives 80*255/100 = 204.
        int opacity = toAlpha(settings.getTabOptionConfig().backColorAlpha);
        int rgb = Color.argb(opacity, Color.red(settings.getTabOptionConfig().backColor), Color.green(settings.getTabOptionConfig().backColor), Color.blue(settings.getTabOptionConfig().backColor));

        AppLog.logDebug(tag, "alpha : " + opacity);

        // A translucent card gets no elevation. A fully opaque one gets rootPadding as both
        // elevation and maximum elevation.
        if (opacity != 255) {
            card.setCardElevation(0.0f);
        } else {
            card.setCardElevation(rootPadding);
            card.setMaxCardElevation(rootPadding);
        }

        card.setCardBackgroundColor(rgb);
        rootView.invalidate();
    }

    /**
     * Notifies every adapter, then reapplyTheme replaces all of them with new ones.
     */
    public void refreshAdapters() {
        for (Page page : items) page.serviceAdapter.notifyDataSetChanged();
        reapplyTheme();
    }

    /**
     * Re-tints the indicators and the label with the icon colour; it needs buildIndicators to have
     * created each pageView.
     */
    public void refreshColors() {
        for (Page page : items) {
            page.serviceAdapter.notifyDataSetChanged();
            ((ImageView) page.pageView.findViewById(R.id.iv_indicator)).setColorFilter(settings.getTabOptionConfig().iconColor);
        }

        tabLabel.setTextColor(settings.getTabOptionConfig().iconColor);
    }

    /**
     * Applies the column count, repeats the indicator visibility rule from buildIndicators and
     * recomputes the sizes.
     */
    public void refreshLayout() {
        for (Page page : items) {
            page.grid.setNumColumns(settings.getTabOptionConfig().columns);
            page.serviceAdapter.notifyDataSetChanged();
        }

        if (settings.getTabOptionConfig().columns == 1 || items.size() == 1) {
            indicatorContainer.setVisibility(View.GONE);
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
        }

        updateSize();
    }

    /**
     * Computes sizes on a worker thread. Example with 4 columns, itemSpace 8, minItemSize 40,
     * iconSize 48, gridPadding 12: width = 8*3 + (88*4 + 24) = 400 and label width 88. With 3 rows
     * and pageRows 100: offset 8*3+12 = 36 and height 336.
     */
    public void updateSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug(tag, "setSize");
                int width = itemSpace * (settings.getTabOptionConfig().columns - 1) + ((minItemSize + settings.getTabOptionConfig().iconSize) * settings.getTabOptionConfig().columns + gridPadding * 2);
                int labelWidth = minItemSize + settings.getTabOptionConfig().iconSize;

                pagerOffset = itemSpace * visibleRows() + gridPadding;
                pagerHeight = pageRows * visibleRows() + pagerOffset;

                // Keeps the pager plus two label heights on screen. Example: screen 300, label 30,
                // pager 336: 300 < 396, so the height becomes 300-60 = 240.
                if (Utils.getScreenHeight(windowManager) < pagerHeight + 2 * tabLabelHeight) {
                    pagerHeight = Utils.getScreenHeight(windowManager) - 2 * tabLabelHeight;
                }

                // The layout params are written here, and requestLayout is posted to the UI thread
                // so the views pick the new values up.
                tabLabel.getLayoutParams().width = labelWidth;
                (pager.getLayoutParams()).width = width;
                (pager.getLayoutParams()).height = pagerHeight;

                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLabel.requestLayout();
                        pager.requestLayout();
                    }
                });
            }
        }).start();
    }

    /**
     * Same width and height rules as updateSize, but it reuses the pagerOffset stored by the last
     * updateSize instead of recomputing it.
     */
    public void updatePagerSize() {
        AppLog.logDebug(tag, "setPagerSize");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = itemSpace * (settings.getTabOptionConfig().columns - 1) + ((minItemSize + settings.getTabOptionConfig().iconSize) * settings.getTabOptionConfig().columns + gridPadding * 2);

                pagerHeight = pageRows * visibleRows() + pagerOffset;

                if (Utils.getScreenHeight(windowManager) < pagerHeight + 2 * tabLabelHeight) {
                    pagerHeight = Utils.getScreenHeight(windowManager) - 2 * tabLabelHeight;
                }

                (pager.getLayoutParams()).width = width;
                (pager.getLayoutParams()).height = pagerHeight;
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.requestLayout();
                    }
                });
            }
        }).start();
    }

    /**
     * New adapters pick up the current settings. It also re-tints the indicators and the label, so
     * buildIndicators must already have run.
     */
    public void reapplyTheme() {
        for(Page page : items) {
            page.serviceAdapter = new ServiceAdapter(context, page.services, settings, this);
            page.grid.setAdapter(page.serviceAdapter);
            page.grid.setNumColumns(settings.getTabOptionConfig().columns);
            ((ImageView) page.pageView.findViewById(R.id.iv_indicator)).setColorFilter(settings.getTabOptionConfig().iconColor);
        }

        tabLabel.setTextColor(settings.getTabOptionConfig().iconColor);
        rootView.invalidate();
    }

    /**
     * Copies each page's order from the tab table, matched by grid id, then re-sorts and rebuilds
     * the pager. buildIndicators resets the label and focus to the first page. The progress
     * service is stopped at the end.
     */
    public void syncOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TabItem> tabItems = new TabTable(context).getAllTabs();
                for (Page page : items) {
                    for (TabItem tabItem : tabItems) {
                        if (tabItem.getGrid() == page.id) {
                            AppLog.logDebug("name", page.name);
                            AppLog.logDebug("id", "" + page.id);
                            AppLog.logDebug("order", "" + page.order);
                            page.order = tabItem.order;
                            break;
                        }
                    }
                }

                Collections.sort(items, new OrderComparator());
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter = new TabPagerAdapter(items);
                        pager.setAdapter(pagerAdapter);
                        buildIndicators();
                    }
                });
                context.stopService(new Intent(context, ServiceProgress.class));
            }
        }).start();
    }

    /**
     * Re-styles every page's icons on a worker thread and posts one adapter refresh per page, then
     * stops the progress service.
     */
    public void refreshAllIcons() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Page page : items) {
                    applyIconTint(page);
                    final Page finalPage = page;
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            finalPage.serviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
                context.stopService(new Intent(context, ServiceProgress.class));
            }
        }).start();
    }

    public void hideIfVisible () {
        if (rootView.getVisibility() == View.VISIBLE) {
            hide();
        }
    }

    /**
     * The touch listener is removed on every call so no further taps act during the exit. A call
     * made while hiding is already true does nothing more.
     */
    public void hide () {
        rootView.setOnTouchListener(null);
        if (!hiding) {
            startHideAnimation();
            // After fadeDuration the root is hidden, the animation cleared so the next open starts
            // clean, and both flags reset.
            rootView.postDelayed(new Runnable() {
                public void run() {
                    rootView.setVisibility(View.GONE);

                    if (callback != null) {
                        // The activator comes back only when the ACTIVATORINNOTI preference is
                        // off.
                        if (!Utils.getBooleanPref(context, "ACTIVATORINNOTI")) {
                            callback.show();
                        }
                    }

                    card.clearAnimation();
                    hiding = false;
                    shown = false;
                }
            }, fadeDuration);
        }
    }

    /**
     * Detaches the root view if one was ever created.
     */
    public void removeFromWindow () {
        if (windowManager != null) {
            if (rootView != null) {
                windowManager.removeView(rootView);
            }
        }
    }

    public RootView getRootView () {
        return rootView;
    }

    /**
     * Orders pages by ascending order value, for example 3 against 1 gives 1 and equal orders give
     * 0. compare casts both arguments, so it only works on lists of Page.
     */
    static class OrderComparator implements Comparator {
        public int compareByOrder (Page page1, Page page2) {
            return page1.order < page2.order ? -1 : (page1.order > page2.order ? 1 : 0);
        }

        @Override
        public int compare(Object o, Object o1) {
            return compareByOrder((Page) o, (Page) o1);
        }
    }
}
