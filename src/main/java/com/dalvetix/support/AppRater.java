/*
 * Decides when to show a rating prompt and shows it, keeping its state in the "apprater"
 * preferences file. app_launched is meant to be called on each launch: it counts launches, records
 * the first-launch time, and calls showRateDialog once either the launch count or the elapsed days
 * reach their thresholds. The dialog's rate and no buttons set "dontshowagain", which makes later
 * app_launched calls return at once, while the later button only dismisses.
 */
package com.dalvetix.support;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.dalvetix.salonapp.R;

public class AppRater {
    private final static String APP_TITLE = "Salon";
    private final static String APP_PNAME = "com.dalvetix.salonapp";

    /**
     * Used in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which still fits in an int.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 10;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.commit();

        // Check if we should show prompt based on launch num
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, editor);
        }
        else {
            // Get date the app was first launched
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first-launch time yet; the current time is saved, so the day
            // check below fails on that launch.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.commit();
            }

            // If DAYS_UNTIL_PROMPT have passed since firstlaunch, show dialog
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }
    }

    /**
     * The editor must come from the "apprater" preferences so that the flag set here is the one
     * app_launched reads.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dlg = new Dialog(mContext);
        dlg.setContentView(R.layout.dialog_rate);
        dlg.setTitle("Like This App?");

        Button btnRate = (Button)dlg.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();

                // The flag is committed before leaving, and the store page is reached through a
                // market: URI built from the package name.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                dlg.dismiss();
            }
        });

        Button btnLater = (Button)dlg.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preferences are left untouched, so the next launch prompts again while a
                // threshold still holds.
                dlg.dismiss();
            }
        });

        Button btnNo = (Button)dlg.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dlg.dismiss();
            }
        });

        dlg.show();
    }
}
