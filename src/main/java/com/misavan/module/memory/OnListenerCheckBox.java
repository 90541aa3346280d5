package com.misavan.module.memory;

public interface OnListenerCheckBox {
    /**
     * Reports a checkbox change with the item position, its new state and the item id.
     */
    public void onSetCheckBox(int pos,boolean check,long id);
}
