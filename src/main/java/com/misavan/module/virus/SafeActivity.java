/*
 * Shows the result of a scan from the list of VirusItem objects passed as the "data" extra. A
 * non-empty list gets a red header and a malware label; an empty list gets the main background.
 * onCreate logs the list size, binds the views, then calls initListVirus. There, each row's
 * callback starts a system uninstall under request code 104, and onActivityResult drops that row
 * when the uninstall succeeds. mPosition carries the tapped row from the callback to the result.
 * Below the list it adds cards for features SharedPref reports as long unused; each card opens its
 * feature and closes this screen.
 */
package com.misavan.module.virus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.MainFunction;
import com.misavan.module.virus.adapter.SafeAdapter;
import com.misavan.module.virus.model.VirusItem;
import com.misavan.ui.MainActivity;
import com.misavan.utils.SharedPref;
import com.misavan.utils.UnifiedNativeUtils;
import com.misavan.utils.Utils;
import com.misavan.widget.FontText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class SafeActivity extends AppCompatActivity {

    List<VirusItem> virusItemList;
    ConstraintLayout clRate;
    ImageView ivBack;
    RelativeLayout root;
    TextView tvTitle;
    TextView tvMalware;
    RecyclerView listVirus;
    SafeAdapter safeAdapter;
    LinearLayout llFunction;
    /**
     * Row index of the most recent uninstall request, written by the row callback and read in
     * onActivityResult. Only the latest tap is kept.
     */
    int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        virusItemList = (List<VirusItem>) getIntent()
                .getSerializableExtra("data");

        Bundle bundle = new Bundle();
        // Logs how many items the scan reported, or 0 when the extra is absent.
        bundle.putInt("Scan", virusItemList != null ? virusItemList.size() : 0);
        FirebaseAnalytics.getInstance(this).logEvent("Cleaner_scan_number", bundle);


        // Must run before any view field is touched below, because every view field stays null
        // until findViewById fills it.
        initView();

        new UnifiedNativeUtils(this).refreshAd(this, 2);

        clRate.setVisibility(View.GONE);

        // A non-empty list means found items remain, so the root and status bar turn red and the
        // malware label shows. An empty list restores the main background and status bar colour.
        if (virusItemList.size() > 0) {
            root.setBackgroundColor(getResources().getColor(R.color.red));
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
            tvTitle.setText(getString(R.string.detect_virus));
            tvMalware.setVisibility(View.VISIBLE);
        } else {
            root.setBackground(Utils.getDrawable(this,R.drawable.bg_main));
            getWindow().setStatusBarColor(Utils.getColorInt(this,R.color.color_main_background));
            tvTitle.setText(getString(R.string.safe_detail));
            tvMalware.setVisibility(View.GONE);
        }

        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so the user
        // lands back on it. This screen is then finished.
        ivBack.setOnClickListener(v -> {
            Intent intent = new Intent(SafeActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        initListVirus();
    }

    public void initView(){
        clRate = findViewById(R.id.cl_rate);
        ivBack = findViewById(R.id.iv_back);
        root = findViewById(R.id.root);
        tvTitle = findViewById(R.id.tv_safe);
        tvMalware = findViewById(R.id.tv_malware);
        listVirus = findViewById(R.id.list_virus);
        llFunction = findViewById(R.id.ll_list_function);
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity. The intent then brings
        // MainActivity forward in the same way as the back arrow.
        super.onBackPressed();
        Intent intent = new Intent(SafeActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initListVirus(){
        // Row callback: it stores the position, then asks the system package installer to remove
        // the tapped app. EXTRA_RETURN_RESULT makes the installer return a result code, which
        // arrives in onActivityResult under 104.
        safeAdapter = new SafeAdapter(this, virusItemList, (item, position) -> {
            mPosition = position;
            Uri packageURI = Uri.fromParts("package", item.getPackageName(), null);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(uninstallIntent, 104);
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        listVirus.setLayoutManager(llm);
        listVirus.setAdapter(safeAdapter);

        // Records this feature as recently used in SharedPref before the long-unused suggestions
        // are read.
        SharedPref.updateRecentlyUsedFunction(this, "anti_virus");

        // Suggest features the user has not opened for a while
        List<MainFunction> data = SharedPref.getListLongTimeNoUseFunction(this);
        for (MainFunction m : data) {
            llFunction.addView(mainFunctionLayout(m));
        }
    }
    /**
     * Inflates a suggestion card with no parent, so its layout params are built by hand: full
     * width, wrapped height, 15dp side margins and a 10dp top margin. Each card is appended to
     * llFunction in list order.
     */
    private ConstraintLayout mainFunctionLayout(MainFunction mainFunction){
        ConstraintLayout mainFunctionLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_main_function,null);
        ImageView imageView = mainFunctionLayout.findViewById(R.id.iv_virus);
        FontText tvVirusTitle = mainFunctionLayout.findViewById(R.id.tv_virus_title);
        FontText tvVirusDes = mainFunctionLayout.findViewById(R.id.tv_virus_des);
        FontText tvVirusAction = mainFunctionLayout.findViewById(R.id.tv_virus_action);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Utils.dpToPx(this, 15),Utils.dpToPx(this, 10),Utils.dpToPx(this, 15),0);
        mainFunctionLayout.setLayoutParams(lp);

        imageView.setImageResource(mainFunction.getDrawableId());
        tvVirusTitle.setText(mainFunction.getName());
        tvVirusDes.setText(mainFunction.getDescription());
        tvVirusAction.setText(mainFunction.getAction());
        tvVirusAction.setOnClickListener(v -> {
            // The target class comes from the MainFunction itself. This screen finishes after
            // launching it.
            Intent intent = new Intent(SafeActivity.this, mainFunction.getIntentClass(this));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        return mainFunctionLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed uninstall drops the tapped row and rebinds the rows from there onward.
        if (requestCode == 104 && resultCode == RESULT_OK) {
            virusItemList.remove(mPosition);
            safeAdapter.notifyItemRemoved(mPosition);
            // Rows after the removed one shift up by one position, so they are rebound and report
            // their new positions to the click callback.
            safeAdapter.notifyItemRangeChanged(mPosition, virusItemList.size());
        }

    }
}
