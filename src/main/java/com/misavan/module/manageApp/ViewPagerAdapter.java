/*
 * Supplies a two-page fragment pager. Position 0 shows InstalledAppFragment with the all_app
 * title, and position 1 shows ManageApkFragment with the manage_apk title. getCount keeps the
 * pager to those two positions; any other position gets null for both the fragment and the title.
 * The context is kept only to read title strings.
 */
package com.misavan.module.manageApp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.misavan.R;

public class ViewPagerAdapter extends FragmentPagerAdapter {


    Context context;
    public ViewPagerAdapter(FragmentManager fm,Context context) {

        super(fm);
        this.context = context;
    }

    /**
     * Creates a new fragment for the position. FragmentPagerAdapter calls this only when it has no
     * fragment cached for that page.
     */
    @Override
    public Fragment getItem(int position) {
        if(position == 0){
            return new InstalledAppFragment();
        } else if(position == 1){
            return new ManageApkFragment();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0){
            return context.getResources().getString(R.string.all_app);
        }else if(position == 1){
            return context.getResources().getString(R.string.manage_apk);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
