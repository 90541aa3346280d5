/*
 * Stores and reads app settings in one SharedPreferences file named by preference_name, through
 * static helpers that each reopen that file and write with apply(). It also keeps an ordered list
 * of MainFunction entries, each saved as Gson JSON and joined into one string under
 * KEY_LIST_FUNCTION. getListMainFunction seeds and saves seven defaults when nothing is stored.
 * updateRecentlyUsedFunction moves a used entry to the end of the list, so
 * getListLongTimeNoUseFunction, which reads the first four entries, returns the ones used least
 * recently. Two temperature converters and instance-level notification_tool accessors share the
 * class.
 */
package com.misavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.misavan.R;
import com.misavan.module.MainFunction;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Every method reads and writes the same preferences file, so a key written by one helper is
 * visible to the others under the same name.
 */
public class SharedPref {
    public static final String ID_ANTI_VIRUS = "anti_virus";
    public static final String ID_BATTERY_SAVER = "battery_saver";
    public static final String ID_JUNK_CLEANER = "junk_cleaner";
    public static final String ID_RAM_BOOSTER = "ram_booster";
    public static final String ID_APP_LOCKER = "app_locker";
    public static final String ID_CPU_COOLER = "cpu_cooler";
    public static final String ID_GAME_BOOSTER = "game_booster";

    public static final String key_low_battery = "lowBattery";
    public static final String key_high_cpu = "highCpu";
    public static final String key_much_cache = "muchCache";
    public static final String key_high_memory = "highMemory";
    public static final String key_notification_toggle = "notification";
    public static final String key_storage_space = "storageSpace";
    public static final String key_temperature_C = "°C";
    public static final String key_temperature_F = "°F";
    public static final String key_language_vn = "vi";
    public static final String key_language_en = "en";

    public static final String key_realime_protect = "realtimeProtect";

    public static final String KEY_DEFAULT_SCREEN_BRIGHTNESS = "defaultScreenBrightness";

    private static final String KEY_LIST_FUNCTION = "listMainFunction";
    public static final String preference_name = "Cleaner";

    /**
     * Reassigned on nearly every call rather than cached, so it only holds whichever handle the
     * latest call opened.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * The value is written asynchronously by apply(), but a read on the same SharedPreferences
     * instance right afterwards already sees it.
     */
    public static void putKey(Context context, String key, String str) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, str);
        edit.apply();
    }

    /**
     * Each entry holds an id constant, a drawable resource and three localized strings resolved
     * from context at call time. The order here is the initial order of the stored list, so
     * anti-virus comes first and app locker last.
     */
    private static ArrayList<MainFunction> getListDefaultMainFunction(Context context) {
        ArrayList<MainFunction> mainFunctionArrayList = new ArrayList<>();
        mainFunctionArrayList.add(new MainFunction(ID_ANTI_VIRUS, R.drawable.ic_kill_virus_circle, context.getString(R.string.commonfun_item_killvirus), context.getString(R.string.scan_phone), context.getString(R.string.securitys)));
        mainFunctionArrayList.add(new MainFunction(ID_JUNK_CLEANER, R.drawable.ic_junk_cleaner_circle, context.getString(R.string.junk_clean), context.getString(R.string.scan_junk), context.getString(R.string.clean)));
        mainFunctionArrayList.add(new MainFunction(ID_RAM_BOOSTER, R.drawable.ic_ram_booster_circle,context.getString(R.string.memory_speed_up), context.getString(R.string.sm_ram_detail), context.getString(R.string.pc_boost)));
        mainFunctionArrayList.add(new MainFunction(ID_BATTERY_SAVER, R.drawable.ic_battery_saver_circle, context.getString(R.string.commonfun_item_battery), context.getString(R.string.scan_battery), context.getString(R.string.optimize)));
        mainFunctionArrayList.add(new MainFunction(ID_CPU_COOLER, R.drawable.ic_cpu_cooler_circle, context.getString(R.string.cpu_cooler), context.getString(R.string.scan_cpu), context.getString(R.string.cooler_cpu)));
        mainFunctionArrayList.add(new MainFunction(ID_GAME_BOOSTER, R.drawable.ic_game_booster_circle, context.getString(R.string.commonfun_item_gameacc), context.getString(R.string.game_booster_description), context.getString(R.string.pc_boost)));
        mainFunctionArrayList.add(new MainFunction(ID_APP_LOCKER, R.drawable.ic_app_locker_circle, context.getString(R.string.app_lock), context.getString(R.string.app_lock_content), context.getString(R.string.open)));
        return mainFunctionArrayList;
    }

    /**
     * Decodes each stored JSON string back into a MainFunction, keeping the stored order. When the
     * key is absent, getListString yields an empty list, so the seven defaults are returned and
     * also saved. The returned defaults and the saved defaults are built by two separate calls, so
     * they are distinct objects.
     */
    public static ArrayList<MainFunction> getListMainFunction(Context context) {
        Gson gson = new Gson();
        ArrayList<String> strings = getListString(context, KEY_LIST_FUNCTION);
        ArrayList<MainFunction> list = new ArrayList<>();
        for (String s : strings) {
            list.add(gson.fromJson(s, MainFunction.class));
        }
        // Only an empty decoded list triggers the defaults; a stored list with fewer entries is
        // returned as it is.
        if (list.size() == 0) {
            list.addAll(getListDefaultMainFunction(context));
            SharedPref.putListMainFunction(context, getListDefaultMainFunction(context));
        }
        return list;
    }

    /**
     * Serializes each entry with Gson and stores the results as one joined string, replacing the
     * previous list completely.
     */
    public static void putListMainFunction(Context context, ArrayList<MainFunction> list) {
        checkForNullKey(KEY_LIST_FUNCTION);
        Gson gson = new Gson();
        ArrayList<String> arrayList = new ArrayList<>();
        for (MainFunction mainFunction : list) {
            arrayList.add(gson.toJson(mainFunction));
        }
        putListString(context, KEY_LIST_FUNCTION, arrayList);
    }

    /**
     * Needs the list from getListMainFunction to have at least four entries, which holds when the
     * defaults or any seven-entry list are stored. The icon changes made here are not saved back
     * to preferences.
     */
    public static List<MainFunction> getListLongTimeNoUseFunction(Context context) {
        List<MainFunction> lists = getListMainFunction(context);
        List<MainFunction> list = new ArrayList<>();
        // Takes indexes 0 through 3, which are the four entries that have gone longest without
        // being moved to the end by updateRecentlyUsedFunction.
        for (int i = 0; i <= 3; i++) {
            MainFunction function = lists.get(i);
            // Sets the icon from the current drawable constant for each known id instead of using
            // the int stored in the JSON. An id not listed here keeps its stored drawable.
            switch (function.getId()) {
                case ID_JUNK_CLEANER:
                    function.setDrawableId(R.drawable.ic_junk_cleaner_circle);
                    break;
                case ID_BATTERY_SAVER:
                    function.setDrawableId(R.drawable.ic_battery_saver_circle);
                    break;
                case ID_CPU_COOLER:
                    function.setDrawableId(R.drawable.ic_cpu_cooler_circle);
                    break;
                case ID_RAM_BOOSTER:
                    function.setDrawableId(R.drawable.ic_ram_booster_circle);
                    break;
                case ID_ANTI_VIRUS:
                    function.setDrawableId(R.drawable.ic_kill_virus_circle);
                    break;
                case ID_APP_LOCKER:
                    function.setDrawableId(R.drawable.ic_app_locker_circle);
                    break;
                case ID_GAME_BOOSTER:
                    function.setDrawableId(R.drawable.ic_game_booster_circle);
                    break;
            }
            list.add(function);
        }
        return list;
    }

    /**
     * Moves the entry whose id matches to the end of the list. For example, [A, B, C] with id B
     * becomes [A, C, B]. The search stops at the first match, so only one entry moves.
     */
    public static void updateRecentlyUsedFunction(Context context, String id) {
        ArrayList<MainFunction> listMainFunction = SharedPref.getListMainFunction(context);
        int index = -1;
        MainFunction function = null;
        for (int i = 0; i < listMainFunction.size(); i++) {
            function = listMainFunction.get(i);
            if (function.getId().equals(id)) {
                index = i;
                break;
            }
        }
        // With no match, function still points at the last element, so the index check is what
        // prevents that element from being moved.
        if (index != -1) {
            listMainFunction.remove(index);
            listMainFunction.add(listMainFunction.size(), function);
        }
        // The list is saved even when nothing moved. Stored entries are decoded and re-encoded on
        // the way, and on an empty store the defaults are written.
        putListMainFunction(context, listMainFunction);
    }

    /**
     * Splits the stored string on the same separator putListString joins with. A missing key reads
     * as "", which splits to an empty array and therefore an empty list. An element that itself
     * contains the separator would split into extra pieces.
     */
    public static ArrayList<String> getListString(Context context, String str) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        return new ArrayList<>(Arrays.asList(TextUtils.split(sharedPreferences.getString(str, ""), "‚‗‚")));
    }

    /**
     * Converts the list to an array because TextUtils.join receives an Object array here. An empty
     * list stores "".
     */
    private static void putListString(Context context, String str, ArrayList<String> arrayList) {
        checkForNullKey(str);
        String[] array = arrayList.toArray(new String[arrayList.size()]);
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        sharedPreferences.edit().putString(str, TextUtils.join("‚‗‚", array)).apply();
    }

    /**
     * Throws NullPointerException for a null key before any preference is touched.
     */
    private static void checkForNullKey(String str) {
        Objects.requireNonNull(str);
    }

    public static void putDefaultScreenBrightness(Context context, int i) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_DEFAULT_SCREEN_BRIGHTNESS, i);
        edit.apply();
    }

    /**
     * Returns -1 when no brightness has been saved, so callers can tell an unset value apart from
     * any stored brightness.
     */
    public static int getDefaultScreenBrightness(Context context) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        return sharedPreferences.getInt(KEY_DEFAULT_SCREEN_BRIGHTNESS, -1);
    }

    public static void putKeyLong(Context context, String str, long j) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(str, j);
        edit.apply();
    }

    public static void putKeyBoolean(Context context, String str, Boolean bool) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(str, bool);
        edit.apply();
    }

    public static String getKey(Context context, String str) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        return sharedPreferences.getString(str, "");
    }

    /**
     * Returns 0 for a key that is absent.
     */
    public static long getKeyLong(Context context, String str) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        return sharedPreferences.getLong(str, 0L);
    }

    /**
     * An absent key reads as true, so flags default to on until something writes false.
     */
    public static boolean getKeyBoolean(Context context, String str) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        return sharedPreferences.getBoolean(str, true);
    }

    public static boolean check(Context context, String str) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        return sharedPreferences.contains(str);
    }

    public static void remove(Context context, String str) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(str);
        edit.apply();
    }

    /**
     * Unlike the other helpers, these two are instance methods, so callers need a SharedPref
     * object. Both use the fixed key "notification_tool".
     */
    public void putNotificationTool(Context context, int i) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("notification_tool", i);
        edit.apply();
    }

    public int getNotificationTool(Context context, int i) {
        sharedPreferences = context.getSharedPreferences(preference_name, 0);
        return sharedPreferences.getInt("notification_tool", i);
    }

    /**
     * Multiplies before dividing, for example 100°C gives 900/5 + 32 = 212°F. The second method
     * reverses it: 212°F gives 180*5/9 = 100°C.
     */
    public static float convertCelciusToFahrenheit(float celsius) {
        return ((9.0f * celsius) / 5.0f) + 32.0f;
    }

    public static float convertFahrenheitToCelcius(float fahrenheit) {
        return ((fahrenheit - 32.0f) * 5.0f) / 9.0f;
    }
}
