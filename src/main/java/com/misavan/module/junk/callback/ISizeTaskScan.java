/*
 * Maps one junk group to a size, returned as a boxed Long.
 */
package com.misavan.module.junk.callback;

import com.misavan.module.junk.model.JunkGroup;

public interface ISizeTaskScan {

   Long sizeItemJunk(JunkGroup groupJunk);
}
