package com.misavan.module.memory;

public interface OnListenerCheckBox {
    /**
     * Reports a checkbox change with the item position, its new state and the item size.
     */
    public void onSetCheckBox(int position,boolean isChecked,long size);
}
