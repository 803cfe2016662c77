/*
 * Activity that handles the single request passed in the CHECKPERMISSION extra. The value "ACC"
 * shows an animated two-page guide dialog that leads to the system accessibility settings; any
 * other value is requested as a runtime permission. The activity finishes on every pause, after
 * any activity result, on back in the guide and after the settings button, so it does not stay in
 * the back stack.
 */
package ace.jun.shortcuts;

import ace.jun.ads.AppController;
import ace.jun.tool.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class AccCheck extends Activity {

    /**
     * The two containers are the guide's pages. The first button slides page 2 in from the left
     * and page 1 out, the second button does the reverse, and the third button opens accessibility
     * settings.
     */
    private void showAccessGuide() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_accguide, (ViewGroup) findViewById(R.id
                .layout_root));
        final LinearLayout container1 = (LinearLayout) layout.findViewById(R.id.ll_container1);
        final LinearLayout container2 = (LinearLayout) layout.findViewById(R.id.ll_container2);

        final Button firstButton = (Button) layout.findViewById(R.id.bt_1);
        final Button secondButton = (Button) layout.findViewById(R.id.bt_2);
        Button thirdButton = (Button) layout.findViewById(R.id.bt_3);


        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DiaTheme).create();
        dialog.setView(layout);
        // Returning true consumes every key, so keys other than back do nothing. Back dismisses
        // the dialog and also finishes the activity, so no empty activity is left behind.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return true;
            }
        });

        // Window bar colours can only be set from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
            dialog.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        dialog.show();
        // Scaling is applied after show(), so the dialog grows from half size to full size over
        // 300 ms.
        dialog.getWindow().getDecorView().setScaleX(0.5f);
        dialog.getWindow().getDecorView().setScaleY(0.5f);
        dialog.getWindow().getDecorView().animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();


        firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Blocking the button for 300 ms stops rapid taps from stacking several page
                // switches.
                firstButton.setEnabled(false);
                firstButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstButton.setEnabled(true);
                    }
                }, 300);

                container2.setVisibility(View.VISIBLE);
                container2.startAnimation(Utils.loadAnimation(AccCheck.this.getApplicationContext(), R.anim
                        .guide_slide_from_left));
                container1.setVisibility(View.GONE);
                container1.startAnimation(Utils.loadAnimation(AccCheck.this.getApplicationContext(), R.anim
                        .guide_slide_to_right));
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                secondButton.setEnabled(false);
                secondButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        secondButton.setEnabled(true);
                    }
                }, 300);
                container1.setVisibility(View.VISIBLE);
                container1.startAnimation(Utils.loadAnimation(AccCheck.this.getApplicationContext(), R.anim
                        .guide_slide_from_right));
                container2.setVisibility(View.GONE);
                container2.startAnimation(Utils.loadAnimation(AccCheck.this.getApplicationContext(), R.anim
                        .guide_slide_to_left));
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // EXCLUDE_FROM_RECENTS keeps the settings screen out of the recents list.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).setFlags(Intent
                        .FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                // Polls until the service is on, then reopens the app (MainActivity.onResume stops it).
                if (AppController.handler != null) AppController.handler.postDelayed(AppController.accessCheckTask, 1000);
                finish();
            }
        });
    }

    /**
     * A missing extra gives null, and a string switch on null throws NullPointerException, so
     * every launch must set CHECKPERMISSION. Both callers in ShortcutActions do.
     */
    private void handleRequest(String r) {
        switch (r) {
            case "ACC":
                showAccessGuide();
                break;
            default:
                requestPermission(r);
                break;
        }
    }

    public void requestPermission(String r) {
        // Shows the system dialog for the one permission named by the extra, using request code 0.
        ActivityCompat.requestPermissions(this, new String[]{r}, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its code, simply closes this activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String r = intent.getStringExtra("CHECKPERMISSION");
        handleRequest(r);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that leaving for settings or another app closes the check
        // screen instead of keeping it underneath.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle means nothing is restored if the system recreates the activity; it
        // rebuilds only from its intent extra.
        outState.clear();
    }
}
