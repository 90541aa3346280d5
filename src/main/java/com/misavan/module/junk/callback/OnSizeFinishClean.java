/*
 * Two list notifications: a group's check state changed, and a child's size should be updated from
 * the per-group checked-state map.
 */
package com.misavan.module.junk.callback;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public interface OnSizeFinishClean {
     void onGroupCheckChanged(int groupPosition);
     void updateSizeChild(int groupPosition,int childPosition,SparseArray<SparseBooleanArray> checkedArray);
}
