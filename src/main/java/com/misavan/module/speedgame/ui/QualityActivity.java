/*
 * Lets the user pick FPS, graphics and resolution levels on three seek bars and writes matching
 * values into a settings file on external storage. Each bar saves its progress through PrefUtils,
 * and every change then reapplies all three settings in the same order. Graphics goes first and
 * rewrites the file around its backup header. Resolution and FPS follow, each replacing single
 * "+CVars=" entries. A setting is only written when its bar sits on one of the exact steps matched
 * below; any other progress leaves it untouched.
 */
package com.misavan.module.speedgame.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.utils.PrefUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class QualityActivity extends AppCompatActivity {
    ImageView ivBack;
    Button btNext;

    private IndicatorSeekBar fpsSeekbar;
    private IndicatorSeekBar graphicSeekBar;
    IndicatorSeekBar indicatorSeekBar;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality);
        ivBack = findViewById(R.id.iv_back);
        btNext = findViewById(R.id.bt_open_game);
        preferences = this.getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = preferences.edit();
        getResources().getString(R.string.file_path);
        ivBack.setOnClickListener(view -> onBackPressed());
        btNext.setOnClickListener(view -> {
            // The installed check guards the launch, since getLaunchIntentForPackage gives null
            // for a package that is not present.
            if (isPackageInstalled("com.vng.pubgmobile", getPackageManager())) {
                startActivity(getPackageManager().getLaunchIntentForPackage("com.vng.pubgmobile"));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.install_pubg), Toast.LENGTH_LONG).show();
            }
        });
        fpsSeekbar = findViewById(R.id.fpsSeekBar);
        graphicSeekBar = findViewById(R.id.renderingQualitySeekBar);
        // Each bar starts from its stored value, so reopening the screen shows the last choice.
        fpsSeekbar.setProgress(PrefUtils.getActivity(this).getValueFps());
        fpsSeekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Saving first matters: the three apply methods read their values back from
                // PrefUtils, not from seekParams.
                PrefUtils.getActivity(getApplicationContext()).putFps(seekParams.progress);
                getValuteGraphic();
                getValuteResolution();
                getValueFps();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        graphicSeekBar.setProgress(PrefUtils.getActivity(this).getValuegraphic());
        graphicSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                PrefUtils.getActivity(getApplicationContext()).putGraphic(seekParams.progress);
                getValuteGraphic();
                getValuteResolution();
                getValueFps();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        indicatorSeekBar = findViewById(R.id.seekBar);
        indicatorSeekBar.setProgress(PrefUtils.getActivity(this).getValueProcess());
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                PrefUtils.getActivity(getApplicationContext()).putProcess(seekParams.progress);
                getValuteGraphic();
                getValuteResolution();
                getValueFps();

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

    }

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException maps to
     * false.
     */
    boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Graphics progress is matched only at 0, 25, 50, 75 and 100, and each step passes its own
     * string resource to fileBackUp. For example, progress 50 selects R.string.xgbhd, while
     * progress 30 writes nothing.
     */
    private void getValuteGraphic() {
        int valueGraphic = PrefUtils.getActivity(getApplicationContext()).getValuegraphic();
        if (valueGraphic == 0) {
            fileBackUp(getResources().getString(R.string.xkcms));
        } else if (valueGraphic == 25) {
            fileBackUp(getResources().getString(R.string.xkcmh));
        } else if (valueGraphic == 50) {
            fileBackUp(getResources().getString(R.string.xgbhd));
        } else if (valueGraphic == 75) {
            fileBackUp(getResources().getString(R.string.ngbhdr));
        } else if (valueGraphic == 100) {
            fileBackUp(getResources().getString(R.string.xgbhdr));
        }
    }

    /**
     * Resolution reads the third bar's value through getValueProcess. It is matched in steps of 20
     * from 0 to 100, and each step writes its own hex value under the key_resolution entry.
     */
    private void getValuteResolution() {
        int valueResolution = PrefUtils.getActivity(getApplicationContext()).getValueProcess();
        if (valueResolution == 0) {
            getFile(getResources().getString(R.string.key_resolution), "49574C49");
        } else if (valueResolution == 20) {
            getFile(getResources().getString(R.string.key_resolution), "49574E49");
        } else if (valueResolution == 40) {
            getFile(getResources().getString(R.string.key_resolution), "485749");
        } else if (valueResolution == 60) {
            getFile(getResources().getString(R.string.key_resolution), "48574A4C");
        } else if (valueResolution == 80) {
            getFile(getResources().getString(R.string.key_resolution), "48574C");
        } else if (valueResolution == 100) {
            getFile(getResources().getString(R.string.key_resolution), "4B5749");
        }
    }


    /**
     * FPS steps are 0, 25, 50, 75 and 100. Each maps to one hex value that setFps writes under
     * four keys.
     */
    private void getValueFps() {
        int value = PrefUtils.getActivity(getApplicationContext()).getValueFps();
        if (value == 0) {
            setFps("4B49");
        } else if (value == 25) {
            setFps("4B4C");
        } else if (value == 50) {
            setFps("4A49");
        } else if (value == 75) {
            setFps("4D49");
        } else if (value == 100) {
            setFps("4F49");
        }
    }

    /**
     * Each getFile call rereads and rewrites the whole file, so the four updates apply one after
     * another. A key missing from the file only skips that one write.
     */
    private void setFps(String hex) {
        getFile("0B57292C3B3E3D1C0F101A1C3F292A35160E44",hex);
        getFile("0B57292C3B3E3D1C0F101A1C3F292A34101D44", hex);
        getFile("0B57292C3B3E3D1C0F101A1C3F292A31101E1144", hex);
        getFile("0B57292C3B3E3D1C0F101A1C3F292A313D2B44", hex);
    }

    /**
     * Reads and writes both use this path: the external storage root followed by the vUsercust
     * resource string.
     */
    private String filePath() {
        String storage = Environment.getExternalStorageDirectory().getPath();
        return storage + getResources().getString(R.string.vUsercust);
    }

    /**
     * Replaces the value of one "+CVars=" entry. The first line end within 80 chars of the entry's
     * start marks where the entry ends. Everything up to and including it becomes key + value +
     * newline. Example: with the entry at 1000 and its line end 29 chars later, chars 1000 to
     * 1029 are replaced. If the key is absent, the file is not rewritten. If fewer than 80 chars
     * follow the entry, substring throws and the catch leaves the file unchanged.
     */
    public void getFile(String parkey, String value) {
        try {
            FileInputStream fileInput = new FileInputStream(filePath());
            // The buffer is sized by available() and filled with a single read.
            int in = fileInput.available();
            byte[] buffer = new byte[in];
            fileInput.read(buffer);
            fileInput.close();
            // Decoded with the platform default charset; getBytes below re-encodes it the same
            // way.
            String uPathString = new String(buffer);
            String CVars = "+CVars=" + parkey;
            if (uPathString.contains(CVars)) {
                int start = uPathString.indexOf(CVars);
                String aa = uPathString.substring(start, start + 80);
                int last = aa.indexOf("\n") + 1;
                String uUrlPathString = uPathString.substring(start, start + last);
                String beforeString = uPathString.substring(0, start + last);
                String afterString = uPathString.substring(start + last);
                // beforeString ends exactly at the entry's line end, so the replace changes only
                // the tail of beforeString, and afterString is appended unchanged.
                String write = beforeString.replace(uUrlPathString, CVars + value + "\n");
                FileOutputStream fos = new FileOutputStream(filePath());
                fos.write((write + afterString).getBytes());
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps everything from the "[BackUp DeviceProfile]" header to the end and puts the given
     * profile string plus a newline in front. Whatever came before the header is dropped. The file
     * is rewritten only if it contains "+CVars" somewhere. If the header is missing, indexOf
     * returns -1, substring throws, and the catch leaves the file as it was.
     */
    public void fileBackUp(String backup) {
        try {
            FileInputStream fileInput = new FileInputStream(filePath());
            int in = fileInput.available();
            byte[] buffer = new byte[in];
            fileInput.read(buffer);
            fileInput.close();
            String rawString = new String(buffer);
            final String header = "[BackUp DeviceProfile]";
            String CVars = "+CVars";
            if (rawString.contains(CVars)) {
                int start = rawString.indexOf(header);
                rawString = rawString.substring(start);
                rawString.trim();
                // Tiến hành ghi file
                FileOutputStream fos = new FileOutputStream(filePath());
                fos.write((backup + "\n" + rawString).getBytes());
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
