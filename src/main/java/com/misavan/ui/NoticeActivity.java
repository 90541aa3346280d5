/*
 * Settings screen that mirrors three reminder switches to boolean preferences through SharedPref.
 * Each listener writes its switch's state under its own key, and the stored values are loaded into
 * the switches only after the listeners are attached.
 */
package com.misavan.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.misavan.R;
import com.misavan.utils.SharedPref;

public class NoticeActivity extends AppCompatActivity {

    ImageView ivBack;
    SwitchCompat scMemory;
    SwitchCompat scCpu;
    SwitchCompat scBattery;
    SwitchCompat scClean;
    SwitchCompat scSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ivBack = findViewById(R.id.iv_back);
        scMemory = findViewById(R.id.switch_memory);
        scCpu = findViewById(R.id.switch_cpu);
        scBattery = findViewById(R.id.switch_battery);
        scClean = findViewById(R.id.switch_cache);
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });
        // The CPU switch is forced on at every creation and has no listener, so its state is
        // neither stored nor restored.
        scCpu.setChecked(true);
        // isChecked and scMemory.isChecked() agree inside this callback, so the stored value is
        // the switch's new state.
        scMemory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(scMemory.isChecked())
                SharedPref.putKeyBoolean(getApplicationContext(), "remind_enable_memory", true);
            else
                SharedPref.putKeyBoolean(getApplicationContext(), "remind_enable_memory", false);
        });
        scBattery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(scBattery.isChecked())
                SharedPref.putKeyBoolean(getApplicationContext(), "remind_enable_batterysaver", true);
            else
                SharedPref.putKeyBoolean(getApplicationContext(), "remind_enable_batterysaver", false);
        });
        scClean.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(scClean.isChecked())
                SharedPref.putKeyBoolean(getApplicationContext(), "remind_enable_cleanner", true);
            else
                SharedPref.putKeyBoolean(getApplicationContext(), "remind_enable_cleanner", false);
        });

        // Loading runs after the listeners exist. Any switch whose stored value differs from the
        // layout default fires its listener, which writes the same value straight back, so the
        // preference is left unchanged.
        scMemory.setChecked(SharedPref.getKeyBoolean(getApplicationContext(), "remind_enable_memory"));
        scClean.setChecked(SharedPref.getKeyBoolean(getApplicationContext(), "remind_enable_cleanner"));
        scBattery.setChecked(SharedPref.getKeyBoolean(getApplicationContext(), "remind_enable_batterysaver"));
    }
}
