/*
 * Lists the apps a scan flagged, taken from the "data" extra, and lets the user uninstall them.
 * The kill button sends one system uninstall request per listed package under code 104. Each
 * RESULT_OK that comes back searches hmSelectedApp for one package that is no longer installed,
 * removes it from the adapter and the list, and rebuilds the index map. When the adapter becomes
 * empty, the screen switches to the normal theme and plays a Lottie animation. When the animation
 * ends, SafeActivity opens with an empty list.
 */
package com.misavan.module.virus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.misavan.R;
import com.misavan.module.virus.adapter.VirusAdapter;
import com.misavan.module.virus.model.VirusItem;
import com.misavan.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirusActivity extends AppCompatActivity {

    private VirusAdapter adapter;
    private List<VirusItem> listVirus;
    /**
     * Keys are current list indices and values are package names. The map must be rebuilt after
     * every removal, because later indices shift down.
     */
    private HashMap<Integer, String> hmSelectedApp;

    private TextView tvTitle;
    private RecyclerView rvVirus;
    private TextView tvKillVirus;
    private ConstraintLayout clKillVirus;
    private LottieAnimationView lavKillVirus;
    private ImageView ivBack;
    private LinearLayout llHeader;
    private ConstraintLayout clVirusCount;
    private ConstraintLayout clHeader;
    private ConstraintLayout clRoot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virus);
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_virus));
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        clVirusCount = findViewById(R.id.cl_virus_count);
        rvVirus = findViewById(R.id.rv_virus);
        tvKillVirus = findViewById(R.id.tv_kill_virus);
        clKillVirus = findViewById(R.id.cl_kill_virus);
        lavKillVirus = findViewById(R.id.lav_kill_virus);
        llHeader = findViewById(R.id.ll_header);
        clHeader = findViewById(R.id.cl_header);
        clRoot = findViewById(R.id.cl_root);
        // The size is read below without a null check. ScanVirusActivity sends this screen a
        // non-empty list.
        listVirus = (List<VirusItem>) getIntent().getSerializableExtra("data");

        // Map list position to package name
        hmSelectedApp = new HashMap<>();
        for (int i = 0; i < listVirus.size(); i++) {
            VirusItem item = listVirus.get(i);
            hmSelectedApp.put(i, item.getPackageName());
        }

        adapter = new VirusAdapter(this, listVirus);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        rvVirus.setLayoutManager(llm);
        rvVirus.setAdapter(adapter);

        ivBack.setOnClickListener(v -> onBackPressed());
        // Launches every uninstall request at once. Each one reports back to onActivityResult on
        // its own.
        tvKillVirus.setOnClickListener(v -> {
            for (VirusItem virus : listVirus) {
                Uri packageURI = Uri.fromParts("package", virus.getPackageName(), null);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(uninstallIntent, 104);
            }
        });
        lavKillVirus.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Intent intent = new Intent(getApplicationContext(), SafeActivity.class);
                intent.putExtra("data", (Serializable) new ArrayList<VirusItem>());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                // Remove the first app that is no longer installed, then rebuild the position map
                for (int key : hmSelectedApp.keySet()) {
                    if (!Utils.isPackageInstalled(this, hmSelectedApp.get(key))) {
                        adapter.removeItem(key);
                        // key is a primitive int, so List.remove(int) removes by index rather than
                        // by value. For example, key 2 removes the third item.
                        listVirus.remove(key);
                        // When the last item is gone, the red theme is replaced by the main one,
                        // the list and header controls are hidden, and the success animation
                        // starts.
                        if (adapter.getItemCount() == 0) {
                            ivBack.setImageResource(R.drawable.ic_back);
                            tvTitle.setTextColor(Utils.getColorInt(this, R.color.color_text_title));
                            llHeader.setVisibility(View.GONE);
                            clVirusCount.setVisibility(View.GONE);
                            tvKillVirus.setVisibility(View.GONE);
                            clHeader.setBackground(null);
                            clRoot.setBackgroundResource(R.drawable.bg_main);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.color_main_background));
                            clKillVirus.setVisibility(View.VISIBLE);
                            lavKillVirus.playAnimation();
                        }
                        // Stops after one removal, because removing an index shifts every later
                        // index. The remaining keys would then point at the wrong items.
                        break;
                    }
                }
                // Rebuilds the keys to match the new indices. For example, [a, b, c] with index 0
                // removed becomes {0: b, 1: c}.
                hmSelectedApp.clear();
                for (int i = 0; i < listVirus.size(); i++) {
                    VirusItem item = listVirus.get(i);
                    hmSelectedApp.put(i, item.getPackageName());
                }
            }

        }
    }
}
