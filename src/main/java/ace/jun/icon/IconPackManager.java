/*
 * Builds the list of icon styles the user can pick from: a built-in pack based on this app's
 * launcher icon, then each installed package that answers either theme intent, sorted by label,
 * then eight built-in square and circle styles. loadPacks rebuilds the list from scratch on every
 * call. getIconPacks hands out the live list, so a caller that keeps it sees the next reload.
 */
package ace.jun.icon;

import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.ShortcutIcons;
import ace.jun.tool.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class IconPackManager {

    private final String tag = getClass().getName();
    /**
     * Both strings are used as intent actions when querying for packs.
     */
    private final String themePackage = "com.gau.go.launcherex.theme";
    private final String themeAction = "org.adw.launcher.THEMES";
    private Context context;
    private ArrayList<IconPack> packs;

    public IconPackManager(Context context) {
        this.context = context;

        initPacks();
    }

    private void initPacks() {
        packs = new ArrayList<>();
    }

    public void loadPacks() {
        // Cleared first, so repeated calls replace the list instead of appending to it.
        packs.clear();

        PackageManager pm = context.getPackageManager();
        Intent temp = new Intent(themePackage);

        List<ResolveInfo> themes = pm.queryIntentActivities(temp, PackageManager.GET_META_DATA);
        List<ResolveInfo> merged = new ArrayList<>(themes);
        // Packs that answer only the second action are added; one that answers both is listed once.
        for (ResolveInfo adw : pm.queryIntentActivities(new Intent(themeAction), PackageManager.GET_META_DATA)) {
            boolean listed = false;
            // Matching is by package name, so a pack that exposes different activities for the two
            // actions is still listed once.
            for (ResolveInfo theme : themes) listed |= theme.activityInfo.packageName.equals(adw.activityInfo.packageName);
            if (!listed) merged.add(adw);
        }
        // The set pass loses the list order; the label sort below sets the final order.
        List<ResolveInfo> all = new ArrayList<>(new HashSet<>(merged));

        // Labels are loaded again on every comparison and compared ignoring case, e.g. alpha sorts
        // before Beta.
        Collections.sort(all, new Comparator() {
            public int compareLabels(ResolveInfo left, ResolveInfo right) {
                CharSequence sa = left.loadLabel(context.getPackageManager());
                CharSequence sb = right.loadLabel(context.getPackageManager());

                return sa.toString().compareToIgnoreCase(sb.toString());
            }

            public int compare(Object first, Object second) {
                return compareLabels((ResolveInfo) first, (ResolveInfo) second);
            }
        });

        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.dataicon_size);

        // The app's launcher icon scaled to a dataicon_size square is the preview for the built-in
        // pack and the source of every style preview below.
        Drawable defaultIcon = Utils.toDrawable(context, Bitmap.createScaledBitmap(Utils.toBitmap(context.getResources().getDrawable(R.mipmap.ic_launcher)), iconSize, iconSize, true));

        IconPack defaultPack = new IconPack(context);
        // This pseudo-name also goes through the install check in setPackageName.
        defaultPack.setPackageName("defaulticon");
        defaultPack.setLabel("Basic");
        defaultPack.setIcon(defaultIcon);
        packs.add(defaultPack);

        // Only packs whose application info loads are added; a failing lookup is logged and that
        // pack is skipped.
        for (ResolveInfo resolveInfo : all) {
            IconPack pack = new IconPack(context);
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);

                pack.setPackageName(applicationInfo.packageName);
                pack.setLabel(context.getPackageManager().getApplicationLabel(applicationInfo).toString());
                pack.setIcon(applicationInfo.loadIcon(pm));

                packs.add(pack);

                AppLog.logDebug("iconPack", "" + pack.getLabel());
                AppLog.logDebug("iconPack", "" + pack.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Each style name is both the pack's package name and the style passed to applyIconStyle,
        // so the preview matches the style picked; the eight blocks differ only in name and label.
        Drawable square = ShortcutIcons.applyIconStyle("SQUARE_BACK", defaultIcon, "SQUARE_BACK");
        IconPack _square = new IconPack(context);
        _square.setPackageName("SQUARE_BACK");
        _square.setLabel("Square");
        _square.setIcon(square);
        packs.add(_square);

        Drawable square1 = ShortcutIcons.applyIconStyle("SQUARE_BACKCOLOR", defaultIcon, "SQUARE_BACKCOLOR");
        IconPack _square1 = new IconPack(context);
        _square1.setPackageName("SQUARE_BACKCOLOR");
        _square1.setLabel("Square_Color");
        _square1.setIcon(square1);
        packs.add(_square1);

        Drawable squareFrame = ShortcutIcons.applyIconStyle("SQUARE_FRAME", defaultIcon, "SQUARE_FRAME");
        IconPack _squareFrame = new IconPack(context);
        _squareFrame.setPackageName("SQUARE_FRAME");
        _squareFrame.setLabel("Square_Frame");
        _squareFrame.setIcon(squareFrame);
        packs.add(_squareFrame);

        Drawable squareColor = ShortcutIcons.applyIconStyle("SQUARE_FRAMECOLOR", defaultIcon, "SQUARE_FRAMECOLOR");
        IconPack _squareColor = new IconPack(context);
        _squareColor.setPackageName("SQUARE_FRAMECOLOR");
        _squareColor.setLabel("Square_Colorframe");
        _squareColor.setIcon(squareColor);
        packs.add(_squareColor);


        Drawable circle = ShortcutIcons.applyIconStyle("CIRCLE_BACK", defaultIcon, "CIRCLE_BACK");
        IconPack _circle = new IconPack(context);
        _circle.setPackageName("CIRCLE_BACK");
        _circle.setLabel("Circle");
        _circle.setIcon(circle);
        packs.add(_circle);

        Drawable circle1 = ShortcutIcons.applyIconStyle("CIRCLE_BACKCOLOR", defaultIcon, "CIRCLE_BACKCOLOR");
        IconPack _circle1 = new IconPack(context);
        _circle1.setPackageName("CIRCLE_BACKCOLOR");
        _circle1.setLabel("Circle_Color");
        _circle1.setIcon(circle1);
        packs.add(_circle1);

        Drawable circleFrame = ShortcutIcons.applyIconStyle("CIRCLE_FRAME", defaultIcon, "CIRCLE_FRAME");
        IconPack _circleFrame = new IconPack(context);
        _circleFrame.setPackageName("CIRCLE_FRAME");
        _circleFrame.setLabel("Circle_Frame");
        _circleFrame.setIcon(circleFrame);
        packs.add(_circleFrame);

        Drawable circleColor = ShortcutIcons.applyIconStyle("CIRCLE_FRAMECOLOR", defaultIcon, "CIRCLE_FRAMECOLOR");
        IconPack _circleColor = new IconPack(context);
        _circleColor.setPackageName("CIRCLE_FRAMECOLOR");
        _circleColor.setLabel("Circle_Colorframe");
        _circleColor.setIcon(circleColor);
        packs.add(_circleColor);
    }

    public ArrayList<IconPack> getIconPacks() {
        return packs;
    }
}
