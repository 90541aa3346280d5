/*
 * Stores app-lock settings in a private SharedPreferences file named "app_lock", reached through
 * one lazily created shared instance. It keeps a lock flag per package, a pattern string, a lock
 * count, a fingerprint toggle and a security answer. Each setter writes with commit(), which saves
 * synchronously, so a getter called afterwards reads the new value.
 */
package com.misavan.module.applock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLockUtil {


    private static AppLockUtil appLockUtil;
    SharedPreferences sharedPreferences;

    Context context;

    /**
     * The context passed on later calls is ignored; the instance keeps whichever context built it
     * first.
     */
    public static AppLockUtil getInstance(Context context) {
        if (appLockUtil == null) {
            appLockUtil = new AppLockUtil(context);
        }

        return appLockUtil;
    }

    AppLockUtil(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("app_lock", Context.MODE_PRIVATE);
    }

    public boolean isLocked(String packageName) {
        // The key is "is_lock_" plus the package name, so "com.example" maps to
        // "is_lock_com.example"; packages never set read as unlocked.
        return sharedPreferences.getBoolean("is_lock_" + packageName, false);
    }

    public void setLock(String packageName, boolean isLock) {
        sharedPreferences.edit().putBoolean("is_lock_" + packageName, isLock).commit();
    }

    public String getPatternPass() {
        return sharedPreferences.getString("pattern_pass", "");
    }

    public void setPatternPass(String pass) {
        sharedPreferences.edit().putString("pattern_pass", pass).commit();
    }

    public int getNumberAppLock() {
        return sharedPreferences.getInt("number_lock", 0);
    }

    public void setNumberAppLock(int number) {
        sharedPreferences.edit().putInt("number_lock", number).commit();
    }

    public boolean isEnableFingerprint() {
        // This flag defaults to true when it was never set, unlike the lock flags.
        return sharedPreferences.getBoolean("fingerprint_enable", true);
    }

    public void setEnableFingerprint(boolean isEnable) {
        sharedPreferences.edit().putBoolean("fingerprint_enable", isEnable).commit();
    }

    public String getSecurityAnswer() {
        return sharedPreferences.getString("security_answer", "");
    }

    public void setSecurityAnswer(String answer) {
        sharedPreferences.edit().putString("security_answer", answer).commit();
    }
}
