/*
 * Receives each checkbox change from SavingBatteryAdapter as the item position and its new checked
 * state.
 */
package com.misavan.module.battery.listener;

public interface CheckBatteryListener {
    void onAppSelectedChange(int position, boolean isChecked);
}
