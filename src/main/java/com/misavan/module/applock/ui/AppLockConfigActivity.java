/*
 * Gates app-locker setup, showing one step at a time until the overlay permission is granted and a
 * pattern is saved, then it forwards to AppLockActivity and closes. updateStatus picks the visible
 * panel. It runs in onCreate, after the overlay settings screen returns, and on every onResume, so
 * returning from ChangePassActivity with a saved pattern moves straight on. onCreate also records
 * the locker as a recently used function.
 */
package com.misavan.module.applock.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.applock.util.AppLockUtil;
import com.misavan.utils.SharedPref;

public class AppLockConfigActivity extends AppCompatActivity {

    Button btSetPass;
    LinearLayout llSetPass;
    Button btSystemOverlay;
    LinearLayout llSystemOverLay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_config);
        // Both setup methods must run before updateStatus, which uses the layouts they look up and
        // would otherwise find them null.
        setUpSystemOverLay();
        setUpFistPass();
        updateStatus();
        SharedPref.updateRecentlyUsedFunction(this, "app_locker");
    }

    private void setUpSystemOverLay() {
        llSystemOverLay = findViewById(R.id.ll_system_overlay);
        btSystemOverlay = findViewById(R.id.bt_system_overlay);
        // The launcher is registered inside onCreate, because the Activity Result API requires
        // registration before the activity is started.
        ActivityResultLauncher<Intent> startActivityIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The permission is checked again on return. If it is still missing, a
                        // toast is shown and the overlay panel stays visible.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(AppLockConfigActivity.this)) {
                            updateStatus();
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.canot_allow_permission), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
        );
        btSystemOverlay.setOnClickListener(view -> {
            // InlinedApi is suppressed because this settings action exists only from API 23.
            // updateStatus shows this button only on those versions.
            @SuppressLint("InlinedApi")
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
            startActivityIntent.launch(intent);
        });
    }

    private void setUpFistPass() {
        llSetPass = findViewById(R.id.ll_set_pass);
        btSetPass = findViewById(R.id.bt_set_pass);
        btSetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppLockConfigActivity.this, ChangePassActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatus();
    }

    /**
     * Both panels are hidden first, so at most one is visible after each call. The checks run in
     * order: overlay permission (API 23+), then a non-empty stored pattern. When both hold,
     * AppLockActivity opens and this screen finishes, so Back does not return here.
     */
    private void updateStatus() {
        llSystemOverLay.setVisibility(View.GONE);
        llSetPass.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            llSystemOverLay.setVisibility(View.VISIBLE);
        } else {
            if (AppLockUtil.getInstance(getApplicationContext()).getPatternPass().equals("")) {
                llSetPass.setVisibility(View.VISIBLE);
            } else {
                Intent intent = new Intent(this, AppLockActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
