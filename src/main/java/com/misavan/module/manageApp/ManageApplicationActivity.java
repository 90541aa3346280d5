/*
 * Hosts the app management screen: a ViewPager filled by ViewPagerAdapter and tied to a
 * SlidingTabLayout, plus a back button. The activity registers itself as page change and tab
 * select listener, but each of those five callbacks is empty. Paging and tab taps are therefore
 * handled by the pager and tab layout alone.
 */
package com.misavan.module.manageApp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.misavan.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

public class ManageApplicationActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, OnTabSelectListener {
    SlidingTabLayout slidingTabLayout;
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_application);
        slidingTabLayout = findViewById(R.id.slidingtablayout);
        viewPager = findViewById(R.id.viewpager);
        ivBack = findViewById(R.id.iv_back);
        // The back icon acts like the system back button.
        ivBack.setOnClickListener((view)->{
            onBackPressed();
        });

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(1); //预加载
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setIndicatorGravity(Gravity.CENTER_HORIZONTAL);
        slidingTabLayout.setOnTabSelectListener(this);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Calling super is what passes fragment-started results on to the fragment, such as
        // InstalledAppFragment's uninstall result. This method itself only logs.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("savsavav", "activity");

    }



}
