/*
 * Shows device facts and live battery readings on one screen. onCreate fills the device fields
 * once through BatteryUtils and looks up the battery views. onStart registers a receiver for
 * battery-changed broadcasts and onStop unregisters it, so the battery fields update only between
 * those two calls. Each broadcast writes the level, voltage, health, technology, charge state and
 * capacity, then passes the temperature to processTempBattery, which animates a progress bar and
 * places a thumb view along it. The receiver sets maxTempBattery and widthProgressTemp just before
 * each call, and the animator listeners read them.
 */
package com.misavan.module.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.utils.SharedPref;
import com.misavan.utils.Utils;
import com.misavan.widget.FontText;

import java.util.Locale;

public class ActivityDeviceInformation extends AppCompatActivity {

    private ImageView ivBack;
    private FontText tvDeviceModel, tvScreenSize, tvMemory, tvStorage, tvScreenResolution, tvAndroidVersion,
            tvFrontCamera, tvRearCamera, tvBatteryLevel, tvTempBattery, tvHealth, tvVoltage, tvBatteryType, tvBatteryStatus,
            tvChargeStatus, tvCurrentPower, tvMaxPower;
    /**
     * Holds only the latest animator; each battery broadcast replaces it with a new one.
     */
    private ObjectAnimator animatorTemp;
    /**
     * maxTempBattery is the bar's scale in degrees and widthProgressTemp its measured width in
     * pixels; both stay 0 until the first broadcast sets them.
     */
    private float maxTempBattery, widthProgressTemp;
    private ProgressBar pbTempBattery;
    /**
     * processTempBattery casts this view's layout params to FrameLayout.LayoutParams, so its
     * parent must be a FrameLayout.
     */
    private View thumbTempBattery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_information);
        initViewDevice();
        initViewBattery();
    }

    private void initViewDevice() {
        ivBack = findViewById(R.id.iv_back);
        tvDeviceModel = findViewById(R.id.tv_device_model_value);
        tvScreenSize = findViewById(R.id.tv_screen_size_value);
        tvMemory = findViewById(R.id.tv_ram_value);
        tvStorage = findViewById(R.id.tv_storage_value);
        tvScreenResolution = findViewById(R.id.tv_resolution_value);
        tvAndroidVersion = findViewById(R.id.tv_android_version_value);
        tvFrontCamera = findViewById(R.id.tv_front_camera_value);
        tvRearCamera = findViewById(R.id.tv_rear_camera_value);

        ivBack.setOnClickListener(view -> onBackPressed());
        tvDeviceModel.setText(BatteryUtils.getModelDevice());
        // getScreenSizeInches formats with "#.#", so a 6.1 inch diagonal reads "6.1 Inch" and an
        // exact 6 reads "6 Inch".
        tvScreenSize.setText(BatteryUtils.getScreenSizeInches(this) + " Inch");
        // checkTypeByte sets the text itself and picks B, KB, MB or GB by size; 4,294,967,296
        // bytes shows as "4.0 GB".
        BatteryUtils.checkTypeByte(BatteryUtils.getMemory(this), tvMemory);
        tvScreenResolution.setText(BatteryUtils.getScreenResolution(this));
        // getStorageSize returns 0 after any exception, which shows here as "0 B".
        BatteryUtils.checkTypeByte(BatteryUtils.getStorageSize(), tvStorage);
        tvAndroidVersion.setText("Android " + Build.VERSION.RELEASE);
        // Both camera lookups share one try block. An exception from the front lookup, also the
        // out-of-bounds index of a phone with fewer than two cameras, skips the rear one, leaving
        // both texts as laid out.
        try {
            tvFrontCamera.setText(String.valueOf(BatteryUtils.getCamerasFront(this)));
            tvRearCamera.setText(BatteryUtils.getCamerasRear(this));
        } catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only looks the views up; batteryReceiver fills their text on each broadcast.
     */
    private void initViewBattery() {
        tvBatteryLevel = findViewById(R.id.tv_battery_level_value);
        tvTempBattery = findViewById(R.id.tv_temp_battery_value);
        tvHealth = findViewById(R.id.tv_health);
        tvVoltage = findViewById(R.id.tv_voltage);
        tvBatteryType = findViewById(R.id.tv_battery_type);
        tvBatteryStatus = findViewById(R.id.tv_battery_status);
        tvChargeStatus = findViewById(R.id.tv_charging_status);
        tvCurrentPower = findViewById(R.id.tv_current_power);
        tvMaxPower = findViewById(R.id.tv_max_power);
        pbTempBattery = findViewById(R.id.progress_bar_battery_temp);
        thumbTempBattery = findViewById(R.id.thumb_progress_bar_battery_temp);
    }

    /**
     * Animates the bar toward value, in whole degrees Celsius, and moves the thumb to value /
     * maxTempBattery of widthProgressTemp. For example, 35 on a scale of 100 with a 600 px
     * wide bar gives a 210 px left margin. In °F mode only the text is converted; the bar and the
     * thumb stay on the Celsius scale.
     */
    private void processTempBattery(ProgressBar progressBar, View thumbView, int value, TextView tempText) {
        // The listeners change this one params object and apply it to the thumb again on every
        // update.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
        // With a single value, ofInt animates from the bar's current progress to value.
        animatorTemp = ObjectAnimator.ofInt(progressBar, "progress", value);
        animatorTemp.setDuration(1000);
        animatorTemp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the bar to exactly value once the animation ends, whatever frame it last
                // showed.
                progressBar.setProgress(value);
                // The unit preference is read again at the end, so a change made while the screen
                // is open shows on the next broadcast.
                if (SharedPref.check(thumbView.getContext(), "°F")) {
                    int fahrenheit = (int) SharedPref.convertCelciusToFahrenheit(value);
                    tempText.setText(String.format(Locale.getDefault(), "%d°F", fahrenheit));
                    // maxTempBattery is a float, so the division keeps its fraction. A width of 0
                    // puts the thumb at margin 0.
                    layoutParams.leftMargin = (int) ((value / maxTempBattery) * widthProgressTemp);
                } else {
                    tempText.setText(String.format(Locale.getDefault(), "%d°C", value));
                    layoutParams.leftMargin = (int) ((value / maxTempBattery) * widthProgressTemp);
                }
                thumbView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorTemp.reverse();
        // On each frame the text and the thumb use the final value; only the bar follows the
        // animated value.
        animatorTemp.addUpdateListener(animation -> {
            if (SharedPref.check(thumbView.getContext(), "°F")) {
                int fahrenheit = (int) SharedPref.convertCelciusToFahrenheit(value);
                tempText.setText(String.format(Locale.getDefault(), "%d°F", fahrenheit));
                layoutParams.leftMargin = (int) ((value / maxTempBattery) * widthProgressTemp);
            } else {
                tempText.setText(String.format(Locale.getDefault(), "%d°C", value));
                layoutParams.leftMargin = (int) ((value / maxTempBattery) * widthProgressTemp);
            }
            progressBar.setProgress((Integer) animation.getAnimatedValue());
            thumbView.setLayoutParams(layoutParams);
        });
        animatorTemp.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once, and the fields fill without waiting for a change.
        this.registerReceiver(this.batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must stay paired with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(this.batteryReceiver);
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The level is shown as a percent as is, without dividing by EXTRA_SCALE. Any missing
            // int extra reads as 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 gives 31.5.
            float temperature = ((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10;
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            String tech = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            tvBatteryLevel.setText(String.format(Locale.getDefault(), "%d%%", level));
            if (voltage > 100) {
                // The voltage is in millivolts, so 4200 shows as "4.2".
                tvVoltage.setText(String.format(Locale.getDefault(), "%.1f", (float) voltage / 1000));
            } else {
                tvVoltage.setText(String.format(Locale.getDefault(), "%.1f", (float) voltage / 1000));
            }

            // Health values other than these five, such as unknown, leave the text unchanged.
            if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                tvHealth.setText(getResources().getString(R.string.bd_battery_health_good));
            } else {
                if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    tvHealth.setText(getResources().getString(R.string.battery_health_overheat));
                } else {
                    if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                        tvHealth.setText(getResources().getString(R.string.battery_health_dead));
                    } else {
                        if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                            tvHealth.setText(getResources().getString(R.string.battery_health_over_voltage));
                        } else {
                            if (health == BatteryManager.BATTERY_HEALTH_COLD) {
                                tvHealth.setText(getResources().getString(R.string.battery_health_Cold));
                            }
                        }
                    }
                }
            }
            tvBatteryType.setText(tech);
            // Compares the Celsius reading whatever the unit preference, so the text turns red
            // from 50.0 °C upward, even when it shows °F.
            if (temperature < 50) {
                tvTempBattery.setTextColor(Utils.getColorInt(context, R.color.color_text_white));
            } else {
                tvTempBattery.setTextColor(Color.RED);
            }

            // The scale is fixed at 100 °C. The width is read at this moment, so it is 0 if the
            // bar has not yet been laid out.
            maxTempBattery = 100;
            pbTempBattery.setMax((int) maxTempBattery);
            widthProgressTemp = pbTempBattery.getWidth();
            // The cast truncates toward zero, so 31.9 °C is shown and animated as 31.
            processTempBattery(pbTempBattery, thumbTempBattery, (int) temperature, tvTempBattery);

            if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                tvChargeStatus.setText(R.string.pc_ac_charging);
                tvBatteryStatus.setText(R.string.pc_battery_charging);
            } else {
                if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                    tvChargeStatus.setText(R.string.pc_usb_charging);
                    tvBatteryStatus.setText(R.string.pc_battery_charging);
                } else {
                    // Plug values not matched here leave both texts unchanged.
                    if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        tvChargeStatus.setText(R.string.sm_charging_wirelessly);
                        tvBatteryStatus.setText(R.string.pc_battery_charging);
                    } else {
                        if (chargePlug == 0) {
                            tvChargeStatus.setText(R.string.pc_battery_un_charged);
                            tvBatteryStatus.setText(R.string.pc_battery_discharging);
                        }
                    }
                }
            }

            // This runs after the plug checks, so a full battery overrides whatever they set, even
            // while plugged in.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                tvChargeStatus.setText(R.string.pc_battery_un_charged);
                tvBatteryStatus.setText(R.string.du_charging_complete);
            }

            // Both fields show the same capacity figure. getBatteryCapacity tries PowerProfile
            // through reflection and then BatteryManager, and returns 3000 when neither gives a
            // value.
            tvCurrentPower.setText(BatteryUtils.getBatteryCapacity(getApplicationContext()) + "mAh");
            tvMaxPower.setText(BatteryUtils.getBatteryCapacity(getApplicationContext()) + "mAh");
        }
    };
}
