/*
 * Lets the user edit the security answer. The field starts with the stored answer, and OK saves
 * the typed text through AppLockUtil and closes the screen.
 */
package com.misavan.module.applock.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.applock.util.AppLockUtil;

public class ChangeQuestionActivity extends AppCompatActivity {

    EditText edAnswer;
    Button btOk;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_question);
        edAnswer = findViewById(R.id.et_answer);
        edAnswer.setText(AppLockUtil.getInstance(this).getSecurityAnswer());
        btOk = findViewById(R.id.bt_ok);
        btOk.setOnClickListener(view -> {
            // An empty field is ignored, so this screen never clears the stored answer. The text
            // is stored as typed, spaces included.
            if (edAnswer.getText().toString().length() > 0) {
                AppLockUtil.getInstance(this).setSecurityAnswer(edAnswer.getText().toString());
                Toast.makeText(this, "OK", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
