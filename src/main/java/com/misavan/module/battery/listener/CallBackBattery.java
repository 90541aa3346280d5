/*
 * Callback pair: onStarts marks the start of the work, and onFinishs hands over the resulting
 * MemoryBean list.
 */
package com.misavan.module.battery.listener;

import com.misavan.module.memory.model.MemoryBean;

import java.util.List;

public interface CallBackBattery {

    public void onFinishs(List<MemoryBean> listData);
    public void onStarts();
}
