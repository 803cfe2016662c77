/*
 * Wraps a ColorPickerView in an AlertDialog. The constructor creates the view, installs it and
 * passes the starting color to it. Every other method forwards to that view, so the dialog holds
 * no color state of its own.
 */
package ace.jun.colorpicker;

import android.app.AlertDialog;
import android.content.Context;

public class ColorPickerDialog extends AlertDialog {


    private ColorPickerView colorPickerView;

    public ColorPickerDialog(Context context, int color){
        super(context);
        init(color);
    }

    private void init(int color){
        createView(color);
    }


    private void createView(int color){
        colorPickerView = new ColorPickerView(getContext());
        setView(colorPickerView);
        colorPickerView.setColor(color);
    }

    public int getColor(){
        return colorPickerView.getColor();
    }

    /**
     * The slider is set and the preview alpha is also applied directly, because a programmatic
     * slider change does not update the preview on its own.
     */
    public void setAlpha(int alpha){
        colorPickerView.setSeekAlpha(alpha);
        colorPickerView.setColorAlpha(alpha);
    }
    public int getOriginalColor(){
        return colorPickerView.getOriginalColor();
    }

    public void setSliderVisibility(int visibility){
        colorPickerView.setSliderVisibility(visibility);
    }

    public int getColorAlpha(){
        return colorPickerView.getColorAlpha();
    }

    public void setOldColor(int color){
        colorPickerView.setOldColor(color);
    }

}
