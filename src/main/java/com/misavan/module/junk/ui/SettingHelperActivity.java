package com.misavan.module.junk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * onCreate sets no layout, so this activity shows no content of its own.
 */
public class SettingHelperActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Redirects the given intent to this activity and starts it, ignoring any failure
    public static void start(Context context, Intent intent) {
        try {
            // setClass replaces any component already in the intent, so its action and extras
            // reach this activity instead.
            intent.setClass(context, SettingHelperActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
