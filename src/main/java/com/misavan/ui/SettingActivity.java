/*
 * Settings screen that shows two stored choices and saves them back through SharedPref. Each
 * choice is kept as whether a key is present: the "notification" key for the notice switch, and
 * either a "°C" or a "°F" key for the temperature unit. onCreate reads those keys to set the
 * views, and only then attaches the switch listener. The listener writes the key and starts or
 * stops NotificationUiService. Rows open the notice screen or a unit picker, and back returns to
 * MainActivity in a fresh task.
 */
package com.misavan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.misavan.R;
import com.misavan.service.NotificationUiService;
import com.misavan.utils.SharedPref;
import com.misavan.widget.FontText;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView ivBack;
    LinearLayout llNotice;
    FontText tvTemperatureUnit;
    LinearLayout llTemperatureUnit;
    SwitchCompat scNotice;
    SwitchCompat scRealTimeProtect;
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ivBack = findViewById(R.id.iv_back);
        llNotice = findViewById(R.id.ll_notice);
        tvTemperatureUnit = findViewById(R.id.tv_tem_unit);
        llTemperatureUnit = findViewById(R.id.ll_temperature_unit);

        scNotice = findViewById(R.id.sc_notice);
        scRealTimeProtect = findViewById(R.id.sc_protect);

        ivBack.setOnClickListener(this);
        llNotice.setOnClickListener(this);
        llTemperatureUnit.setOnClickListener(this);
        // The real-time protection switch is turned on at each creation; this class reads or
        // stores no value for it.
        scRealTimeProtect.setChecked(true);

        // Restores the switch from the key that the listener below adds when turned on and removes
        // when turned off.
        if (SharedPref.check(getApplicationContext(), "notification")) {
            scNotice.setChecked(true);
        } else scNotice.setChecked(false);

        // °C is checked first, so it wins if both keys exist, and it is also the fallback when
        // neither does; the picker removes the other key, which keeps at most one present.
        if (SharedPref.check(getApplicationContext(), "°C")) {
            tvTemperatureUnit.setText("°C");
        } else if (SharedPref.check(SettingActivity.this, "°F")) {
            tvTemperatureUnit.setText("°F");
        } else {
            tvTemperatureUnit.setText("°C");
        }

        // Attached after the initial setChecked, so restoring the saved state does not start or
        // stop the service again.
        scNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPref.putKey(getApplicationContext(), "notification", "notification");
                    Intent mIntent = new Intent(SettingActivity.this, NotificationUiService.class);
                    mIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                    // From API 26 a service started for the foreground must call startForeground
                    // soon after starting, or the system stops it; older versions use a plain
                    // start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getApplicationContext().startForegroundService(mIntent);
                    } else {
                        getApplicationContext().startService(mIntent);
                    }
                } else {
                    // Removing the key makes the next onCreate show the switch off.
                    SharedPref.remove(getApplicationContext(), "notification");
                    Intent mIntent = new Intent(SettingActivity.this, NotificationUiService.class);
                    mIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    stopService(mIntent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.ll_notice) {
            Intent intent = new Intent(SettingActivity.this, NoticeActivity.class);
            // NoticeActivity is started with NEW_TASK; this screen is not finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.ll_temperature_unit) {
            showTemperatureUnitPicker();
        }

    }

    /**
     * Sets the default locale and this context's resource configuration, then saves the language
     * under "Lang"; views already inflated keep their text until they are created again.
     */
    public void setLocale(String language) {
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        SharedPref.putKey(getBaseContext(), "Lang", language);
    }

    public AlertDialog showTemperatureUnitPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_desc_temp));

        // The item index is the position in this array: 0 is °C and 1 is °F, matching the switch
        // below.
        String[] types = {"°C", "°F"};
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        tvTemperatureUnit.setText("°C");
                        // Removing the other unit's key before saving this one keeps exactly one
                        // unit key stored.
                        SharedPref.remove(getApplicationContext(), "°F");
                        SharedPref.putKey(getApplicationContext(), "°C", "dgreeC");
                        break;
                    case 1:
                        tvTemperatureUnit.setText("°F");
                        SharedPref.remove(getApplicationContext(), "°C");
                        SharedPref.putKey(getApplicationContext(), "°F", "dgreeF");
                        break;
                }
            }
        });

        return builder.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task before MainActivity starts, so back
        // from Main does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
