/*
 * Builds a two-level color chooser. A row of swatches comes from the colors_material array, and
 * tapping one loads a ten-shade palette into a second row of pick cells. There are also old and
 * new preview cells and a 0–100 alpha slider. Each cell keeps its color as its drawing cache
 * background color, and the click listeners read it back from there rather than from the visible
 * drawable. Construction runs init, which inflates a layout for the current orientation, then
 * loads arrays, binds views, sizes containers after layout, wires listeners and paints swatches,
 * in that order. selectedColor is the shade the user last chose and is what getColor returns;
 * originalColor is the last value passed to setColor.
 */
package ace.jun.colorpicker;

import ace.jun.tool.ColorSwatchDrawable;
import ace.jun.tool.Utils;
import ace.jun.ads.AppController;
import ace.jun.shortcuts.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {

    private final String tag = "ColorPickerView";

    private LinearLayout colorContainer, pickContainer, viewContainer, oldColorContainer, newColorContainer;
    private ImageView newColorView, oldColorView,
            colorView1, colorView2, colorView3, colorView4, colorView5,
            colorView6, colorView7, colorView8, colorView9, colorView10,
            colorView11, colorView12, colorView13, colorView14, colorView15,
            colorView16, colorView17, colorView18, colorView19, colorView20,
            pickView1, pickView2, pickView3, pickView4, pickView5,
            pickView6, pickView7, pickView8, pickView9, pickView10;

    /**
     * pickViews holds the ten palette cells and colorViews the nineteen swatch cells, so the
     * listeners and setters can loop over them to move the check mark.
     */
    private ImageView pickViews[], colorViews[];

    private Resources resources;
    private SeekBar alphaSeekBar;
    private Drawable checkIcon;
    /**
     * selectedColor changes only through a cell click or setOldColor, and stays 0 until one of
     * them runs. materialColors supplies the swatches, and each later array is the palette loaded
     * for the swatch at the matching index.
     */
    private int selectedColor, originalColor, materialColors[], redColors[], pinkColors[], purpleColors[], deepPurpleColors[],
            indigoColors[], blueColors[], lightBlueColors[], cyanColors[], tealColors[], greenColors[],
            lightGreenColors[], limeColors[], yellowColors[], amberColors[], orangeColors[], deepOrangeColors[],
            brownColors[], greyColors[], blueGreyColors[];


    /**
     * Handles taps on a swatch. It switches the pick row to that swatch's palette and makes the
     * swatch color itself the current selection.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The color was stored here by setSwatchBackgrounds, because the swatch background is
            // a ColorSwatchDrawable and not a plain color.
            int color = v.getDrawingCacheBackgroundColor();
            selectedColor = color;
            newColorView.setBackgroundColor(color);
            // setColor also overwrites originalColor, loads the palette whose index matches this
            // swatch and moves the swatch check mark. It must run before the loop below, which
            // compares against the newly loaded palette colors.
            setColor(color);
            // The preview shows the slider's alpha only while the slider is visible. For example,
            // progress 40 gives 0.4; a hidden slider gives full opacity.
            if (alphaSeekBar.getVisibility() == View.VISIBLE) {
                newColorView.setAlpha(alphaSeekBar.getProgress() / 100F);
            } else {
                newColorView.setAlpha(1F);
            }

            // Any pick cell whose shade equals the tapped swatch color gets the check. Every other
            // pick cell is cleared, so none may be checked.
            for (ImageView imageview : pickViews) {
                if (color == imageview.getDrawingCacheBackgroundColor()) {
                    imageview.setImageDrawable(checkIcon);
                } else {
                    imageview.setImageDrawable(null);
                }
            }
        }
    };
    /**
     * Handles taps on a palette shade. Unlike the swatch handler, it leaves originalColor, the
     * loaded palette and the swatch check marks unchanged.
     */
    private View.OnClickListener pickClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int color = v.getDrawingCacheBackgroundColor();
            selectedColor = color;
            newColorView.setBackgroundColor(color);
            if (alphaSeekBar.getVisibility() == View.VISIBLE) {
                newColorView.setAlpha(alphaSeekBar.getProgress() / 100F);
            } else {
                newColorView.setAlpha(1F);
            }
            for (ImageView imageview : pickViews) {
                // Matching is by view id rather than by color, so only the tapped cell is checked
                // even if two shades in a palette are equal.
                if (v.getId() == imageview.getId()) {
                    imageview.setImageDrawable(checkIcon);
                } else {
                    imageview.setImageDrawable(null);
                }
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags reach the preview, so setSeekAlpha's programmatic setProgress leaves
            // the preview alpha as it was.
            if (fromUser) {
                newColorView.setAlpha(progress / 100F);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public ColorPickerView(Context context) {
        this(context, null);
        resources = context.getResources();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        resources = context.getResources();
    }

    /**
     * resources must be assigned before init, because loadResources reads the color arrays through
     * it during construction.
     */
    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resources = context.getResources();
        init();
    }

    private void init() {
        // Portrait inflates the plain layout. Landscape first sets a minimum height of 90% of the
        // visible frame of the app's main activity window. For example, a 1000 px tall frame gives
        // 900.
        if (Utils.isPortrait(getContext())) {
           inflate(getContext(), R.layout.colorpicker_layout, this);
        } else {
            Rect rect = new Rect();
            Window window = AppController.mainActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            int dialogMinSize = (int) (rect.height() * 0.90f);

            setMinimumHeight(dialogMinSize);
            inflate(getContext(), R.layout.colorpickerland_layout, this);

        }

        // The order matters. loadResources allocates the arrays that bindViews fills, and the
        // later steps all use the bound views. setSwatchBackgrounds stores the colors that the
        // listeners and setColor read back.
        loadResources();
        bindViews();
        adjustLayout();
        bindListeners();
        setSwatchBackgrounds();
    }

    /**
     * Paints the ten pick cells with the first ten entries of palette and stores each entry as the
     * cell's drawing cache color for the listeners to read. A palette shorter than ten throws
     * ArrayIndexOutOfBoundsException.
     */
    private void applyPalette(int palette[]) {
        pickView1.setBackgroundColor(palette[0]);
        pickView2.setBackgroundColor(palette[1]);
        pickView3.setBackgroundColor(palette[2]);
        pickView4.setBackgroundColor(palette[3]);
        pickView5.setBackgroundColor(palette[4]);
        pickView6.setBackgroundColor(palette[5]);
        pickView7.setBackgroundColor(palette[6]);
        pickView8.setBackgroundColor(palette[7]);
        pickView9.setBackgroundColor(palette[8]);
        pickView10.setBackgroundColor(palette[9]);

        pickView1.setDrawingCacheBackgroundColor(palette[0]);
        pickView2.setDrawingCacheBackgroundColor(palette[1]);
        pickView3.setDrawingCacheBackgroundColor(palette[2]);
        pickView4.setDrawingCacheBackgroundColor(palette[3]);
        pickView5.setDrawingCacheBackgroundColor(palette[4]);
        pickView6.setDrawingCacheBackgroundColor(palette[5]);
        pickView7.setDrawingCacheBackgroundColor(palette[6]);
        pickView8.setDrawingCacheBackgroundColor(palette[7]);
        pickView9.setDrawingCacheBackgroundColor(palette[8]);
        pickView10.setDrawingCacheBackgroundColor(palette[9]);

    }

    private void loadResources() {
        // colors_material needs at least nineteen entries, since setSwatchBackgrounds and setColor
        // index it from 0 to 18. Each palette array needs at least ten.
        materialColors = resources.getIntArray(R.array.colors_material);
        redColors = resources.getIntArray(R.array.colors_red);
        pinkColors = resources.getIntArray(R.array.colors_pink);
        purpleColors = resources.getIntArray(R.array.colors_purple);
        deepPurpleColors = resources.getIntArray(R.array.colors_deeppurple);
        indigoColors = resources.getIntArray(R.array.colors_indigo);
        blueColors = resources.getIntArray(R.array.colors_blue);
        lightBlueColors = resources.getIntArray(R.array.colors_lightblue);
        cyanColors = resources.getIntArray(R.array.colors_cyan);
        tealColors = resources.getIntArray(R.array.colors_teal);
        greenColors = resources.getIntArray(R.array.colors_green);
        lightGreenColors = resources.getIntArray(R.array.colors_lightgreen);
        limeColors = resources.getIntArray(R.array.colors_lime);
        yellowColors = resources.getIntArray(R.array.colors_yellow);
        amberColors = resources.getIntArray(R.array.colors_amber);
        orangeColors = resources.getIntArray(R.array.colors_orange);
        deepOrangeColors = resources.getIntArray(R.array.colors_deeporange);
        brownColors = resources.getIntArray(R.array.colors_brown);
        greyColors = resources.getIntArray(R.array.colors_grey);
        blueGreyColors = resources.getIntArray(R.array.colors_bluegrey);

        // Only the arrays are sized here; their elements stay null until bindViews fills them.
        colorViews = new ImageView[19];
        pickViews = new ImageView[10];

        // The check icon is passed through Utils.scaleDrawable with white, and the result replaces
        // the raw drawable. One instance is then shared by whichever cells show a check.
        checkIcon = resources.getDrawable(R.drawable.ic_check_white_48dp);
        checkIcon = Utils.scaleDrawable(getContext(), checkIcon, Color.WHITE);

    }

    private void bindViews() {
        colorContainer = (LinearLayout) findViewById(R.id.ll_colorcontainer);
        pickContainer = (LinearLayout) findViewById(R.id.ll_pickcontainer);
        viewContainer = (LinearLayout) findViewById(R.id.ll_viewcontainer);
        oldColorContainer = (LinearLayout) findViewById(R.id.ll_oldcolor);
        newColorContainer = (LinearLayout) findViewById(R.id.ll_newcolor);

        newColorView = (ImageView) findViewById(R.id.newcolor);
        oldColorView = (ImageView) findViewById(R.id.oldcolor);
        colorView1 = (ImageView) findViewById(R.id.color1);
        colorView2 = (ImageView) findViewById(R.id.color2);
        colorView3 = (ImageView) findViewById(R.id.color3);
        colorView4 = (ImageView) findViewById(R.id.color4);
        colorView5 = (ImageView) findViewById(R.id.color5);
        colorView6 = (ImageView) findViewById(R.id.color6);
        colorView7 = (ImageView) findViewById(R.id.color7);
        colorView8 = (ImageView) findViewById(R.id.color8);
        colorView9 = (ImageView) findViewById(R.id.color9);
        colorView10 = (ImageView) findViewById(R.id.color10);
        colorView11 = (ImageView) findViewById(R.id.color11);
        colorView12 = (ImageView) findViewById(R.id.color12);
        colorView13 = (ImageView) findViewById(R.id.color13);
        colorView14 = (ImageView) findViewById(R.id.color14);
        colorView15 = (ImageView) findViewById(R.id.color15);
        colorView16 = (ImageView) findViewById(R.id.color16);
        colorView17 = (ImageView) findViewById(R.id.color17);
        colorView18 = (ImageView) findViewById(R.id.color18);
        colorView19 = (ImageView) findViewById(R.id.color19);
        colorView20 = (ImageView) findViewById(R.id.color20);

        pickView1 = (ImageView) findViewById(R.id.pick1);
        pickView2 = (ImageView) findViewById(R.id.pick2);
        pickView3 = (ImageView) findViewById(R.id.pick3);
        pickView4 = (ImageView) findViewById(R.id.pick4);
        pickView5 = (ImageView) findViewById(R.id.pick5);
        pickView6 = (ImageView) findViewById(R.id.pick6);
        pickView7 = (ImageView) findViewById(R.id.pick7);
        pickView8 = (ImageView) findViewById(R.id.pick8);
        pickView9 = (ImageView) findViewById(R.id.pick9);
        pickView10 = (ImageView) findViewById(R.id.pick10);

        alphaSeekBar = (SeekBar) findViewById(R.id.alpha);
        // With a maximum of 100, progress reads as a percentage, and every alpha conversion in
        // this class divides it by 100.
        alphaSeekBar.setMax(100);

        // The 7.5 dp radius is converted to pixels and truncated to an int. Each preview container
        // gets its own RoundedDrawable instance.
        RoundedDrawable drawable = new RoundedDrawable((int) Utils.dpToPx(resources, 7.5f));
        newColorContainer.setBackground(drawable);
        drawable = new RoundedDrawable((int) Utils.dpToPx(resources, 7.5f));
        oldColorContainer.setBackground(drawable);

        // colorView20 is left out, so the swatch loops cover only the nineteen cells that get
        // colors and listeners.
        colorViews[0] = colorView1;
        colorViews[1] = colorView2;
        colorViews[2] = colorView3;
        colorViews[3] = colorView4;
        colorViews[4] = colorView5;
        colorViews[5] = colorView6;
        colorViews[6] = colorView7;
        colorViews[7] = colorView8;
        colorViews[8] = colorView9;
        colorViews[9] = colorView10;
        colorViews[10] = colorView11;
        colorViews[11] = colorView12;
        colorViews[12] = colorView13;
        colorViews[13] = colorView14;
        colorViews[14] = colorView15;
        colorViews[15] = colorView16;
        colorViews[16] = colorView17;
        colorViews[17] = colorView18;
        colorViews[18] = colorView19;

        pickViews[0] = pickView1;
        pickViews[1] = pickView2;
        pickViews[2] = pickView3;
        pickViews[3] = pickView4;
        pickViews[4] = pickView5;
        pickViews[5] = pickView6;
        pickViews[6] = pickView7;
        pickViews[7] = pickView8;
        pickViews[8] = pickView9;
        pickViews[9] = pickView10;

    }

    /**
     * Runs after the next layout pass, when container sizes are known; measured width and height
     * are 0 before layout. Each container's size is derived with integer division.
     */
    private void adjustLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                if (Utils.isPortrait(getContext())) {
                    ViewGroup.LayoutParams params = colorContainer.getLayoutParams();
                    // Portrait derives heights from widths. A 500 px wide color container becomes
                    // 400 tall, a 500 px pick container 200 tall, and a 500 px view container 71
                    // tall.
                    params.height = (colorContainer.getWidth() / 5) * 4;
                    colorContainer.setLayoutParams(params);

                    params = pickContainer.getLayoutParams();
                    params.height = (pickContainer.getWidth() / 5) * 2;
                    pickContainer.setLayoutParams(params);

                    params = viewContainer.getLayoutParams();
                    params.height = viewContainer.getWidth() / 7;
                    viewContainer.setLayoutParams(params);
                } else {
                    ViewGroup.LayoutParams params = colorContainer.getLayoutParams();
                    // Landscape derives all three widths from the color container's height. For
                    // example, a height of 403 gives 403/4 = 100, then 500 wide. The same height
                    // gives 403/5*2 = 160 for the pick container and 403/7 = 57 for the view
                    // container.
                    params.width = (colorContainer.getHeight() / 4) * 5;
                    colorContainer.setLayoutParams(params);

                    params = pickContainer.getLayoutParams();
                    params.width = (colorContainer.getHeight() / 5) * 2;
                    pickContainer.setLayoutParams(params);

                    params = viewContainer.getLayoutParams();
                    params.width = colorContainer.getHeight() / 7;
                    viewContainer.setLayoutParams(params);

                }
            }
        });
    }

    private void setSwatchBackgrounds() {
        // Each swatch gets a ColorSwatchDrawable for display, and the same color is stored below
        // as its drawing cache color. The listeners and setColor use that stored value for
        // comparisons.
        colorView1.setBackground(new ColorSwatchDrawable(materialColors[0]));
        colorView2.setBackground(new ColorSwatchDrawable(materialColors[1]));
        colorView3.setBackground(new ColorSwatchDrawable(materialColors[2]));
        colorView4.setBackground(new ColorSwatchDrawable(materialColors[3]));
        colorView5.setBackground(new ColorSwatchDrawable(materialColors[4]));
        colorView6.setBackground(new ColorSwatchDrawable(materialColors[5]));
        colorView7.setBackground(new ColorSwatchDrawable(materialColors[6]));
        colorView8.setBackground(new ColorSwatchDrawable(materialColors[7]));
        colorView9.setBackground(new ColorSwatchDrawable(materialColors[8]));
        colorView10.setBackground(new ColorSwatchDrawable(materialColors[9]));
        colorView11.setBackground(new ColorSwatchDrawable(materialColors[10]));
        colorView12.setBackground(new ColorSwatchDrawable(materialColors[11]));
        colorView13.setBackground(new ColorSwatchDrawable(materialColors[12]));
        colorView14.setBackground(new ColorSwatchDrawable(materialColors[13]));
        colorView15.setBackground(new ColorSwatchDrawable(materialColors[14]));
        colorView16.setBackground(new ColorSwatchDrawable(materialColors[15]));
        colorView17.setBackground(new ColorSwatchDrawable(materialColors[16]));
        colorView18.setBackground(new ColorSwatchDrawable(materialColors[17]));
        colorView19.setBackground(new ColorSwatchDrawable(materialColors[18]));

        colorView1.setDrawingCacheBackgroundColor(materialColors[0]);
        colorView2.setDrawingCacheBackgroundColor(materialColors[1]);
        colorView3.setDrawingCacheBackgroundColor(materialColors[2]);
        colorView4.setDrawingCacheBackgroundColor(materialColors[3]);
        colorView5.setDrawingCacheBackgroundColor(materialColors[4]);
        colorView6.setDrawingCacheBackgroundColor(materialColors[5]);
        colorView7.setDrawingCacheBackgroundColor(materialColors[6]);
        colorView8.setDrawingCacheBackgroundColor(materialColors[7]);
        colorView9.setDrawingCacheBackgroundColor(materialColors[8]);
        colorView10.setDrawingCacheBackgroundColor(materialColors[9]);
        colorView11.setDrawingCacheBackgroundColor(materialColors[10]);
        colorView12.setDrawingCacheBackgroundColor(materialColors[11]);
        colorView13.setDrawingCacheBackgroundColor(materialColors[12]);
        colorView14.setDrawingCacheBackgroundColor(materialColors[13]);
        colorView15.setDrawingCacheBackgroundColor(materialColors[14]);
        colorView16.setDrawingCacheBackgroundColor(materialColors[15]);
        colorView17.setDrawingCacheBackgroundColor(materialColors[16]);
        colorView18.setDrawingCacheBackgroundColor(materialColors[17]);
        colorView19.setDrawingCacheBackgroundColor(materialColors[18]);

    }

    private void bindListeners() {
        // colorView20 gets no listener, so taps on it are not handled by this class.
        colorView1.setOnClickListener(clickListener);
        colorView2.setOnClickListener(clickListener);
        colorView3.setOnClickListener(clickListener);
        colorView4.setOnClickListener(clickListener);
        colorView5.setOnClickListener(clickListener);
        colorView6.setOnClickListener(clickListener);
        colorView7.setOnClickListener(clickListener);
        colorView8.setOnClickListener(clickListener);
        colorView9.setOnClickListener(clickListener);
        colorView10.setOnClickListener(clickListener);
        colorView11.setOnClickListener(clickListener);
        colorView12.setOnClickListener(clickListener);
        colorView13.setOnClickListener(clickListener);
        colorView14.setOnClickListener(clickListener);
        colorView15.setOnClickListener(clickListener);
        colorView16.setOnClickListener(clickListener);
        colorView17.setOnClickListener(clickListener);
        colorView18.setOnClickListener(clickListener);
        colorView19.setOnClickListener(clickListener);

        pickView1.setOnClickListener(pickClickListener);
        pickView2.setOnClickListener(pickClickListener);
        pickView3.setOnClickListener(pickClickListener);
        pickView4.setOnClickListener(pickClickListener);
        pickView5.setOnClickListener(pickClickListener);
        pickView6.setOnClickListener(pickClickListener);
        pickView7.setOnClickListener(pickClickListener);
        pickView8.setOnClickListener(pickClickListener);
        pickView9.setOnClickListener(pickClickListener);
        pickView10.setOnClickListener(pickClickListener);

        // The seek listener only updates the preview while the user drags; the current progress is
        // read again on each cell tap.
        alphaSeekBar.setOnSeekBarChangeListener(seekListener);




    }


    /**
     * Hiding the slider also makes later cell taps show the preview at full opacity.
     */
    public void setSliderVisibility(int visibility) {
        alphaSeekBar.setVisibility(visibility);
    }

    /**
     * Returns the last tapped shade or the value given to setOldColor, and never the swatch set by
     * setColor alone.
     */
    public int getColor() {
        return selectedColor;
    }

    /**
     * The result is the slider progress, 0 to 100, and not an 8-bit alpha.
     */
    public int getColorAlpha() {
        return alphaSeekBar.getProgress();
    }

    public int getOriginalColor() {
        return originalColor;
    }

    /**
     * The first swatch whose color equals the argument decides which palette is loaded. A color
     * matching no swatch leaves the pick row showing its previous palette. originalColor is still
     * set in either case, and every swatch check mark is cleared.
     */
    public void setColor(int color) {
        originalColor = color;
        if (color == materialColors[0]) {
            applyPalette(redColors);
        } else if (color == materialColors[1]) {
            applyPalette(pinkColors);
        } else if (color == materialColors[2]) {
            applyPalette(purpleColors);
        } else if (color == materialColors[3]) {
            applyPalette(deepPurpleColors);
        } else if (color == materialColors[4]) {
            applyPalette(indigoColors);
        } else if (color == materialColors[5]) {
            applyPalette(blueColors);
        } else if (color == materialColors[6]) {
            applyPalette(lightBlueColors);
        } else if (color == materialColors[7]) {
            applyPalette(cyanColors);
        } else if (color == materialColors[8]) {
            applyPalette(tealColors);
        } else if (color == materialColors[9]) {
            applyPalette(greenColors);
        } else if (color == materialColors[10]) {
            applyPalette(lightGreenColors);
        } else if (color == materialColors[11]) {
            applyPalette(limeColors);
        } else if (color == materialColors[12]) {
            applyPalette(yellowColors);
        } else if (color == materialColors[13]) {
            applyPalette(amberColors);
        } else if (color == materialColors[14]) {
            applyPalette(orangeColors);
        } else if (color == materialColors[15]) {
            applyPalette(deepOrangeColors);
        } else if (color == materialColors[16]) {
            applyPalette(brownColors);
        } else if (color == materialColors[17]) {
            applyPalette(greyColors);
        } else if (color == materialColors[18]) {
            applyPalette(blueGreyColors);
        }
        // Checks every swatch whose stored color equals the argument and clears the rest, so equal
        // entries in colors_material would all be checked.
        for (ImageView imageView : colorViews) {
            if (color == imageView.getDrawingCacheBackgroundColor()) {
                imageView.setImageDrawable(checkIcon);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * alpha is a percentage; 50 sets both preview cells to 0.5. The slider itself is not moved,
     * which setSeekAlpha does.
     */
    public void setColorAlpha(int alpha) {
        newColorView.setAlpha(alpha / 100F);
        oldColorView.setAlpha(alpha / 100F);
    }


    /**
     * Makes the given color both the old and new preview and the current selection. It checks any
     * pick cell in the loaded palette with the same color, so setColor should run first to load
     * the matching palette.
     */
    public void setOldColor(int oldColor) {
        selectedColor = oldColor;
        newColorView.setBackgroundColor(selectedColor);
        oldColorView.setBackgroundColor(oldColor);
        for (ImageView imageview : pickViews) {
            if (oldColor == imageview.getDrawingCacheBackgroundColor()) {
                imageview.setImageDrawable(checkIcon);
            } else {
                imageview.setImageDrawable(null);
            }
        }
    }

    /**
     * The seek listener ignores this change because fromUser is false, so the preview alpha must
     * be set separately with setColorAlpha.
     */
    public void setSeekAlpha(int progress){
        alphaSeekBar.setProgress(progress);
    }
}
