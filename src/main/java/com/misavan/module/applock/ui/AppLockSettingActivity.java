/*
 * Settings screen for the app locker. Two rows open the pattern-change and security-answer
 * screens, and a switch shows and stores the fingerprint-unlock flag through AppLockUtil.
 */
package com.misavan.module.applock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.misavan.R;
import com.misavan.module.applock.util.AppLockUtil;

public class AppLockSettingActivity extends AppCompatActivity {

    LinearLayout llChangePass;
    LinearLayout llQuestion;
    SwitchCompat scFingerprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);
        llChangePass = findViewById(R.id.ll_change_pass);
        llChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppLockSettingActivity.this, ChangePassActivity.class);
                startActivity(intent);
            }
        });
        llQuestion = findViewById(R.id.ll_question);
        llQuestion.setOnClickListener(view -> {
            Intent intent = new Intent(AppLockSettingActivity.this, ChangeQuestionActivity.class);
            startActivity(intent);
        });
        scFingerprint = findViewById(R.id.sc_fingerprint);
        // The switch starts from the stored flag. It is read only in onCreate, so changes made
        // while this screen is alive are not reflected.
        scFingerprint.setChecked(AppLockUtil.getInstance(this).isEnableFingerprint());
        // A click listener, unlike a checked-change listener, does not fire on the setChecked
        // above. isChecked already holds the new state when the click arrives.
        scFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLockUtil.getInstance(AppLockSettingActivity.this).setEnableFingerprint(scFingerprint.isChecked());
            }
        });
    }
}
