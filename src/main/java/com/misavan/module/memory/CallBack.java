/*
 * Listener with three hooks: a start signal, single MemoryBean progress items, and a final list.
 */
package com.misavan.module.memory;

import com.misavan.module.memory.model.MemoryBean;

import java.util.List;

public interface CallBack {
    void onBegin();
     void onProgress(MemoryBean memoryBean);
    void onFinish(List<MemoryBean> memoryBeans);
}
