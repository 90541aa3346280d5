/*
 * Receives a request to uninstall an item shown at a given list position.
 */
package com.misavan.module.virus.interfaces;

import com.misavan.module.virus.model.VirusItem;

public interface IUninstall {
    void uninstall(VirusItem virusItem, int pos);
}
