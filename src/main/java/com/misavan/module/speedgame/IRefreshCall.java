/*
 * Callback that AccGameAdapter calls after its remove step so the owner reloads.
 */
package com.misavan.module.speedgame;

public interface IRefreshCall {
    void onRefresh();
}
