/*
 * Shows a battery-saver screen: a gauge and wave bar filled with the current charge level, a scan
 * of running apps, and a grid of quick toggles for system settings. onCreate builds the gauge,
 * installs a UI-thread Handler, posts the app scan, and wires the results list and toggles. Scan
 * callbacks reach the Handler as messages, which switch between the scanning view, the results
 * list and the toggle scroll view. Choosing to optimise deletes the checked apps on a background
 * thread while the close-app view animates them. Settings screens opened by the toggle listeners
 * report back through onActivityResult, which re-reads the system state to refresh icons.
 */
package com.misavan.module.battery;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.battery.listener.CallBackBattery;
import com.misavan.module.battery.listener.OnClickManagerBattery;
import com.misavan.module.battery.task.GetAppRunningBattery;
import com.misavan.module.battery.widget.BatteryCloseAppLayout;
import com.misavan.module.battery.widget.BatteryScanResultsLayout;
import com.misavan.module.battery.widget.BatteryScanningView;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.ui.MainActivity;
import com.misavan.ui.SafeResultActivity;
import com.misavan.utils.SharedPref;
import com.misavan.utils.UnifiedNativeUtils;
import com.misavan.utils.Utils;
import com.misavan.widget.FontText;
import com.misavan.widget.WaveProgressBar;
import com.sccomponents.gauges.ScArcGauge;
import com.sccomponents.gauges.ScGauge;
import com.sccomponents.gauges.ScNotches;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SavingBatteryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Message codes sent from the scan callbacks to the Handler; MSG_ON_FINISH carries the scanned
     * list in Message.obj.
     */
    public static final int MSG_ON_START = 1;
    public static final int MSG_ON_FINISH = 2;
    /**
     * Request codes matched in onActivityResult to decide which toggle icon to refresh when a
     * settings screen returns.
     */
    public static final int REQUEST_WRITE_PERMISSION = 1001;
    public static final int REQUEST_WIFI_SETTING = 1002;
    public static final int REQUEST_MOBILE_DATA_SETTING = 1003;
    public static final int REQUEST_GPS_SETTING = 1004;

    private ImageView ivBack;
    public ImageView ivBgTimeOut;
    private TextView tvOptimise, tvBatteryPercent;

    private WaveProgressBar waveProgressBar;

    private BatteryScanResultsLayout batteryScanResultsLayout;

    private BatteryScanningView batteryScanningLayout;

    private BatteryCloseAppLayout batteryCloseAppLayout;

    /**
     * The latest scan results, replaced in onBatteryScanFinish; cleanApp reads the isChecked flag
     * of each entry.
     */
    private List<MemoryBean> mListBattery;
    private FrameLayout flBatteryInfoMore;
    private FontText tvBatteryVoltage, tvBatteryCapacity, tvBatteryTemperature, tvBatteryTempUnit;
    private MemoryHelper memoryHelper;

    private ScrollView svBattery;

    private FrameLayout flWifi, flSound, flBluetooth, flSync, flBrightness, flData, flLockScreen, flRotate, flGps, flAirPlane;
    public ImageView ivWifi, ivSound, ivBluetooth, ivSync, ivBrightness, ivData, ivLockScreen, ivRotate, ivGps, ivAirPlane,
            ivBgBluetooth, ivBgWifi, ivBgSound, ivBgSync, ivBgBrightNess, ivBgData, ivBgRotate, ivBgGps, ivBgAir;

    public int countBrightness = 0;
    /**
     * The window's attributes, captured in initViewSaveMode and kept public for other classes
     * given this activity.
     */
    public WindowManager.LayoutParams windowAttributes;
    private ScArcGauge gauge;
    public WifiManager wifiManager;
    public BluetoothAdapter bluetoothAdapter;
    public AudioManager audioManager;
    public LocationManager locationManager;
    /**
     * Mirrors whether the GPS provider is enabled; set during initViewSaveMode and again when the
     * GPS settings screen returns.
     */
    public boolean isCheckLocation;
    private Handler handler;
    public int modeSound = 0;
    // The toggle whose tap opened the write-settings grant screen, replayed after the grant.
    public View writeSettingsToggle;
    public boolean isCheckData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving_battery);

        UnifiedNativeUtils adMobUtils = new UnifiedNativeUtils(SavingBatteryActivity.this);
        adMobUtils.refreshAd(SavingBatteryActivity.this, 1);

        waveProgressBar = findViewById(R.id.wave_view_battery_info);
        batteryScanningLayout = findViewById(R.id.battery_scan_layout);
        batteryScanResultsLayout = findViewById(R.id.battery_scan_results_layout);

        batteryCloseAppLayout = findViewById(R.id.battery_close_app_layout);
        tvOptimise = findViewById(R.id.tv_optimize);
        ivBack = findViewById(R.id.iv_back);
        gauge = findViewById(R.id.gauge);
        ivBack = findViewById(R.id.iv_back);
        tvBatteryPercent = findViewById(R.id.tv_battery_percent);
        ivBack.setOnClickListener(this);
        // The level is read three times and cast to int, so the text, the wave bar and the gauge's
        // high value all show the same truncated percentage.
        tvBatteryPercent.setText(String.valueOf((int) BatteryUtils.getBatteryLevel(this)));
        waveProgressBar.setProgressValue((int) BatteryUtils.getBatteryLevel(this));
        // Clears the gauge's default features so that only the three 100-notch, 15dp layers below
        // are drawn: an unfiltered base layer and two progress-tagged layers stacked on top.
        gauge.removeAllFeatures();
        ScNotches scGrayNotches = (ScNotches) gauge.addFeature(ScNotches.class);
        scGrayNotches.setTag("ScGauge_Base");
        scGrayNotches.setCount(100);
        scGrayNotches.setLength(gauge.dipToPixel(15));

        ScNotches scBlurNotches = (ScNotches) gauge.addFeature(ScNotches.class);
        scBlurNotches.setTag("ScGauge_Progress");
        scBlurNotches.setCount(100);
        scBlurNotches.setLength(gauge.dipToPixel(15));

        ScNotches scEmbossNotches = (ScNotches) gauge.addFeature(ScNotches.class);
        scEmbossNotches.setTag("ScGauge_Progress");
        scEmbossNotches.setCount(100);
        scEmbossNotches.setLength(gauge.dipToPixel(15));

        // A solid blur of radius 5 gives the first progress layer a glow while keeping its notches
        // filled.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID);
        scBlurNotches.getPainter().setMaskFilter(blurMaskFilter);

        // Emboss with light from direction (0, 1, 0.5), ambient 0.8, specular 3 and blur radius
        // 0.5 gives the second progress layer a raised look.
        EmbossMaskFilter embossMaskFilter = new EmbossMaskFilter(new float[]{0, 1, 0.5f}, 0.8f, 3, 0.5f);
        scEmbossNotches.getPainter().setMaskFilter(embossMaskFilter);

        gauge.setHighValue((int) BatteryUtils.getBatteryLevel(this));
        gauge.setOnEventListener(new ScGauge.OnEventListener() {
            @Override
            public void onValueChange(float newValue, float oldValue) {

            }
        });

        mListBattery = new ArrayList<>();
        memoryHelper = new MemoryHelper(this);
        // The Handler must exist before the scan starts, because the scan callbacks post their
        // messages to it.
        messageHandle();
        // The scan is posted to the scanning view, so it runs on the UI thread only after onCreate
        // returns, by which time initViewSaveMode has assigned svBattery, which the Handler
        // touches.
        starScanBattery();
        // Wires the results list's start action to cleanApp; the list is shown later, when the
        // optimise button is tapped.
        initHibernateListener();
        initBatteryState();
        initViewSaveMode();


    }

    /**
     * Builds the app-scan task with a callback that turns its start and finish events into Handler
     * messages, then queues the task on the scanning view's message queue.
     */
    public void starScanBattery() {
        GetAppRunningBattery getAppRunningBattery = new GetAppRunningBattery(this, batteryScanningLayout, new CallBackBattery() {
            @Override
            public void onStarts() {
                handler.obtainMessage(MSG_ON_START).sendToTarget();
            }

            @Override
            public void onFinishs(List<MemoryBean> listBattery) {
                Message msg = handler.obtainMessage(MSG_ON_FINISH);
                msg.obj = listBattery;
                msg.sendToTarget();
            }
        });
        batteryScanningLayout.post(getAppRunningBattery);
    }

    public void messageHandle() {
        // Created on the main thread with no explicit Looper, so it binds to the main Looper and
        // every message is handled on the UI thread, whatever thread the scan callbacks run on.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ON_START:
                        // While scanning, both the results list and the toggle scroll view stay
                        // hidden and only the scanning view is left as it is.
                        batteryScanResultsLayout.setVisibility(View.GONE);
                        svBattery.setVisibility(View.GONE);
                        break;
                    case MSG_ON_FINISH:
                        // The list is stored and handed to the results view first; the view then
                        // returns to the toggle grid, and the results list stays hidden until the
                        // optimise button is tapped.
                        onBatteryScanFinish(msg);
                        batteryScanningLayout.setVisibility(View.GONE);
                        batteryScanResultsLayout.setVisibility(View.GONE);
                        svBattery.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }

    private void onBatteryScanFinish(Message msg) {
        // Replaces the field with the list sent by the scan; the raw cast trusts that Message.obj
        // holds a List of MemoryBean.
        mListBattery = (List) msg.obj;
        batteryScanResultsLayout.setData(mListBattery);
    }

    private void initHibernateListener() {
        batteryScanResultsLayout.setOnClickViewListener(new BatteryScanResultsLayout.Listener() {
            @Override
            public void onStart() {
                cleanApp();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Deletion runs on a background thread with every exception swallowed. The close-app animation
     * starts at once and does not wait for it, and it is fed the selected entries of the scan list.
     */
    public void cleanApp() {
        // AsyncTask.execute runs the Runnable on the shared serial executor, off the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteSelectedApps();
                } catch (Exception ignored) {
                }
            }
        });
        // Hides every other panel so that only the close-app view is visible while the apps are
        // closed.
        batteryScanResultsLayout.setVisibility(View.GONE);
        svBattery.setVisibility(View.GONE);
        batteryScanningLayout.setVisibility(View.GONE);
        batteryCloseAppLayout.setVisibility(View.VISIBLE);
        // Each checked entry is handed to the close-app view with its index in the scan list and
        // the value 2; unchecked entries are skipped.
        for (int i = 0; i < mListBattery.size(); i++) {
            if (mListBattery.get(i).isChecked)
                batteryCloseAppLayout.setData(mListBattery.get(i), i, 2);
        }
    }

    /**
     * Runs on the background thread started by cleanApp: reads the adapter's selected positions
     * and deletes the entry at each position in the results view's list, then clears the
     * selection.
     */
    private void deleteSelectedApps() {
        List<Integer> selectedItemPositions = batteryScanResultsLayout.batteryAdapter.getListSelectedItem();
        // Walks the selected positions from the last to the first, so with selections [0, 3] the
        // entry at 3 is deleted before the entry at 0.
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            memoryHelper.deleteAppRunningInBackground(batteryScanResultsLayout.memoryBeanList.get(selectedItemPositions.get(i)));
        }
        // Clearing the adapter's selection is posted to the UI thread because this method runs on
        // the background thread.
        runOnUiThread(() -> {
            batteryScanResultsLayout.batteryAdapter.clearSelections();
        });

    }

    /**
     * Fills the voltage, capacity and temperature fields once from BatteryUtils; they do not
     * refresh while the screen stays open.
     */
    private void initBatteryState() {
        flBatteryInfoMore = findViewById(R.id.fl_battery_info_more);
        tvBatteryTemperature = findViewById(R.id.tv_battery_temp_value);
        tvBatteryTempUnit = findViewById(R.id.tv_temp_unit);
        tvBatteryVoltage = findViewById(R.id.tv_battery_von_value);
        tvBatteryCapacity = findViewById(R.id.tv_battery_cap_value);
        tvBatteryVoltage.setText(BatteryUtils.getVoltage(this));
        tvBatteryCapacity.setText(String.valueOf(BatteryUtils.getBatteryCapacity(this)));
        flBatteryInfoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SavingBatteryActivity.this, ActivityDeviceInformation.class);
                startActivity(intent);
            }
        });
        tvBatteryTemperature.setText(BatteryUtils.batteryTemperature(this));
        // The unit text switches to Fahrenheit only when that preference key exists; otherwise the
        // unit from the layout stays.
        if (SharedPref.check(this, "\u00b0F")) {
            tvBatteryTempUnit.setText("\u00b0F");
        }

    }

    /**
     * Binds the toggle grid, paints each toggle's icon and background from the current system
     * state, attaches its click listener, and wires the optimise button.
     */
    private void initViewSaveMode() {
        svBattery = findViewById(R.id.sv_battery);
        ivWifi = findViewById(R.id.iv_wifi);
        flWifi = findViewById(R.id.fl_wifi);
        ivSound = findViewById(R.id.iv_sound);
        flSound = findViewById(R.id.fl_sound);
        ivLockScreen = findViewById(R.id.iv_lock_screen);
        flLockScreen = findViewById(R.id.fl_lock_screen);
        ivBluetooth = findViewById(R.id.iv_bluetooth);
        flBluetooth = findViewById(R.id.fl_bluetooth);
        ivSync = findViewById(R.id.iv_sync);
        flSync = findViewById(R.id.fl_sync);
        ivBrightness = findViewById(R.id.iv_brightness);
        flBrightness = findViewById(R.id.fl_brightness);
        ivData = findViewById(R.id.iv_data);
        flData = findViewById(R.id.fl_data);
        ivRotate = findViewById(R.id.iv_rotate);
        flRotate = findViewById(R.id.fl_rotate);
        ivGps = findViewById(R.id.iv_gps);
        flGps = findViewById(R.id.fl_gps);
        ivAirPlane = findViewById(R.id.iv_air);
        flAirPlane = findViewById(R.id.fl_air);
        ivBgWifi = findViewById(R.id.iv_bg_wifi);
        ivBgSound = findViewById(R.id.iv_bg_sound);
        ivBgTimeOut = findViewById(R.id.iv_bg_time_out);
        ivBgBluetooth = findViewById(R.id.iv_bg_bluetooth);
        ivBgSync = findViewById(R.id.iv_bg_sync);
        ivBgBrightNess = findViewById(R.id.iv_bg_brightness);
        ivBgData = findViewById(R.id.iv_bg_data);
        ivBgRotate = findViewById(R.id.iv_bg_rotate);
        ivBgGps = findViewById(R.id.iv_bg_gps);
        ivBgAir = findViewById(R.id.iv_bg_air);
        windowAttributes = getWindow().getAttributes();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter only a toast is shown, and the Bluetooth icons keep their layout
        // defaults; with one, only the ON and OFF states repaint them, so turning states also
        // leave the defaults.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show();
        } else {
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                ivBluetooth.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bluetooth_on));
                ivBgBluetooth.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
            } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                ivBluetooth.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bluetooth));
                ivBgBluetooth.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
            }
        }

        // The application context is used for the Wi-Fi service so that the manager does not hold
        // on to this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            ivWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_wifi_on));
            ivBgWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
        } else {
            ivWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_wifi));
            ivBgWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isCheckLocation = true;
            ivGps.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_location_on));
            ivBgGps.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
        } else {
            isCheckLocation = false;
            ivGps.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_location));
            ivBgGps.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
        }

        // Settings.Global.AIRPLANE_MODE_ON is read from API 17 upwards; a value of 1 means
        // airplane mode is on, and a missing value defaults to 0, meaning off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
                ivAirPlane.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_airplane_on));
                ivBgAir.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
            } else {
                ivAirPlane.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_airplane));
                ivBgAir.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
            }
        } else {
            Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        }

        // If the brightness setting is missing, currentBrightness stays 0.
        int currentBrightness = 0;
        try {
            currentBrightness = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

            Log.d("svsvsvfsv", currentBrightness + "");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The toggle shows as off only when the current level is at most a third of the stored
        // default, using integer division: with a default of 255 the threshold is 85, so 80 shows
        // off and 100 shows on.
        int defaultBrightness = SharedPref.getDefaultScreenBrightness(SavingBatteryActivity.this);
        // When the stored default is -1 the on icon is shown whatever the current level is.
        if (defaultBrightness != -1) {
            if (currentBrightness <= defaultBrightness / 3) {
                ivBrightness.setImageResource(R.drawable.ic_brightness_medium);
                ivBgBrightNess.setImageResource(R.drawable.bg_circle_blue);
            } else {
                ivBrightness.setImageResource(R.drawable.ic_brightness_medium_on);
                ivBgBrightNess.setImageResource(R.drawable.ic_bg_battery_on);
            }
        } else {
            ivBrightness.setImageResource(R.drawable.ic_brightness_medium_on);
            ivBgBrightNess.setImageResource(R.drawable.ic_bg_battery_on);
        }

        if (isMobileDataEnabled()) {
            ivData.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_data_on));
            ivBgData.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
        } else {
            ivData.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_data));
            ivBgData.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
        }

        // The timeout is in milliseconds; each listed value selects its matching icon tinted blue,
        // and any other value, including the -1 returned when the setting is missing, keeps the
        // current icon and tints it grey.
        switch (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1)) {
            case 15000:
                ivLockScreen.setImageResource(R.drawable.timeout_15s);
                ivLockScreen.setColorFilter(getResources().getColor(R.color.main_blue));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
                break;
            case 30000:
                ivLockScreen.setImageResource(R.drawable.timeout_30s);
                ivLockScreen.setColorFilter(getResources().getColor(R.color.main_blue));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
                break;
            case 60000:
                ivLockScreen.setImageResource(R.drawable.timeout_1m);
                ivLockScreen.setColorFilter(getResources().getColor(R.color.main_blue));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
                break;
            case 120000:
                ivLockScreen.setImageResource(R.drawable.timeout_2m);
                ivLockScreen.setColorFilter(getResources().getColor(R.color.main_blue));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
                break;
            case 300000:
                ivLockScreen.setImageResource(R.drawable.timeout_5m);
                ivLockScreen.setColorFilter(getResources().getColor(R.color.main_blue));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
                break;
            case 600000:
                ivLockScreen.setImageResource(R.drawable.timeout_10m);
                ivLockScreen.setColorFilter(getResources().getColor(R.color.main_blue));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
                break;
            case 1800000:
                ivLockScreen.setImageResource(R.drawable.timeout_30m);
                ivLockScreen.setColorFilter(getResources().getColor(R.color.main_blue));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
                break;
            default:
                ivLockScreen.setColorFilter(getResources().getColor(R.color.white_3_1));
                ivBgTimeOut.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
        }

        if (BatteryUtils.getSync()) {
            ivSync.setImageResource(R.drawable.ic_sync_on);
            ivBgSync.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
        } else {
            ivSync.setImageResource(R.drawable.ic_sync);
            ivBgSync.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
        }

        if (BatteryUtils.isAutoRotateEnable(this)) {
            ivRotate.setImageResource(R.drawable.ic_rotate_on);
            ivBgRotate.setImageResource(R.drawable.ic_bg_battery_on);
        } else {
            ivRotate.setImageResource(R.drawable.ic_rotate);
            ivBgRotate.setImageResource(R.drawable.bg_circle_blue);
        }

        // Each listener receives this activity so it can update the public icon fields and start
        // settings screens with the request codes above; the data and airplane listeners receive
        // it only once.
        flWifi.setOnClickListener(new OnClickManagerBattery.OnClickWifi(this, this));
        flSound.setOnClickListener(new OnClickManagerBattery.OnClickSound(this, this));
        flBluetooth.setOnClickListener(new OnClickManagerBattery.OnClickBluetooth(this, this));
        flSync.setOnClickListener(new OnClickManagerBattery.OnClickSync(this, this));
        flBrightness.setOnClickListener(new OnClickManagerBattery.OnClickBrightness(this, this));
        flData.setOnClickListener(new OnClickManagerBattery.OnClickData(this));
        flLockScreen.setOnClickListener(new OnClickManagerBattery.OnClickLockScreen(this, this));
        flRotate.setOnClickListener(new OnClickManagerBattery.OnClickRotate(this, this));
        flGps.setOnClickListener(new OnClickManagerBattery.OnClickGps(this, this));
        flAirPlane.setOnClickListener(new OnClickManagerBattery.OnClickAirPlane(this));

        tvOptimise.setOnClickListener(view -> {
            // Show the scan results again only when the last optimisation is older than three minutes
            if (!SharedPref.check(getApplicationContext(), "time_line_battery")) {
                batteryScanResultsLayout.setVisibility(View.VISIBLE);
                svBattery.setVisibility(View.GONE);
            } else {
                // The stored value is a millisecond timestamp as a string: stored 1000000 and now
                // 1200000 give 200000, which is more than 180000, so the results list is shown
                // again; a gap of 180000 or less opens the result screen.
                if ((System.currentTimeMillis() - (Long.parseLong(SharedPref.getKey(getApplicationContext(), "time_line_battery")))) > 3 * 60 * 1000) {
                    batteryScanResultsLayout.setVisibility(View.VISIBLE);
                    svBattery.setVisibility(View.GONE);
                } else {
                    svBattery.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), SafeResultActivity.class);
                    intent.putExtra("battery_saver", "battery_saver");
                    startActivity(intent);
                }
            }

        });
        // The toggle grid starts hidden and is shown only when the scan finishes.
        svBattery.setVisibility(View.GONE);
    }

    /**
     * Calls the hidden getMobileDataEnabled method through reflection; getDeclaredMethod looks
     * only at methods declared on the manager's exact runtime class, not inherited ones.
     */
    public boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Loading the class by the runtime object's name resolves the concrete manager class
            // rather than the declared ConnectivityManager type.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // The hidden API is not accessible; report mobile data as disabled
        }
        return mobileDataEnabled;
    }

    @Override
    public void onBackPressed() {
        // Starting the main screen with NEW_TASK and CLEAR_TASK makes it the root of a fresh task,
        // so back never returns to this screen.
        Intent upIntent = new Intent(this, MainActivity.class);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(upIntent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Both ids are checked independently, so a view carrying either id triggers its action.
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
        if (view.getId() == R.id.top_right_ids) {
            Intent intentGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com.vn/"));
            startActivity(intentGoogle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For each settings request the resultCode is ignored and the real system state is read
        // again, since the user may leave the screen with any change or none.
        if (requestCode == REQUEST_WIFI_SETTING) {
            if (wifiManager.isWifiEnabled()) {
                ivWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_wifi_on));
                ivBgWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
            } else {
                ivWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_wifi));
                ivBgWifi.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
            }
        } else if (requestCode == REQUEST_MOBILE_DATA_SETTING) {
            if (isMobileDataEnabled()) {
                ivData.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_data_on));
                ivBgData.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
            } else {
                ivData.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_data));
                ivBgData.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
            }
        } else if (requestCode == REQUEST_GPS_SETTING) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                isCheckLocation = true;
                ivGps.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_location_on));
                ivBgGps.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_bg_battery_on));
            } else {
                isCheckLocation = false;
                ivGps.setImageDrawable(Utils.getDrawable(this, R.drawable.ic_location));
                ivBgGps.setImageDrawable(Utils.getDrawable(this, R.drawable.bg_circle_blue));
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION) {
            // On a grant, the tapped toggle is replayed so it goes ahead without a second tap.
            if (Settings.System.canWrite(this)) {
                writeSettingsToggle.performClick();
            }
        }
    }

}
