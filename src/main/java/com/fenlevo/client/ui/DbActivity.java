/*
 * Builds a sliding-menu screen. A DbFragment sits in the behind frame, and the front is the common
 * slide content layout with the database title and its action area hidden. The screen opens with
 * the content shown. It can also build the login prompt for DIALOG_LOGIN, whose OK button opens
 * LoginActivity.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.db.DbFragment;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Screen hosting a DbFragment in the sliding menu frame, with a title bar whose back button
 * finishes the activity.
 */
public class DbActivity extends SlidingFragmentActivity {
    /**
     * Dialog id for showDialog; onCreateDialog builds a dialog only for this id and returns null
     * for any other.
     */
    public static final int DIALOG_LOGIN = 222;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.slidingmenu_menu_frame);
        DbFragment fragment = new DbFragment();
        fragment.setRetainInstance(true);
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a second copy in menu_frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, fragment).commit();
        }

        setContentView(R.layout.slidingframe_content);
        ((TextView) findViewById(R.id.slide_content_title)).setText(R.string.activity_title_database);
        // The database screen has no title-bar action, so that area is removed from the layout.
        findViewById(R.id.slide_content_action_ll).setVisibility(View.GONE);
        findViewById(R.id.slide_content_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens with the content in front rather than the menu.
        showContent();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != DIALOG_LOGIN) {
            return null;
        }
        return new AlertDialog.Builder(DbActivity.this).setTitle(R.string.app_name)
                .setMessage(R.string.user_login_info)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent is built with the application context but started by this
                        // activity. Cancel has no listener and only dismisses the dialog.
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null).create();
    }
}
