package com.misavan.module.deepclean.Utils;

import com.misavan.module.deepclean.model.PicType;

import java.util.Comparator;

/**
 * Orders PicType entries by timestamp: newest first when order is "dsc", oldest first otherwise.
 */
public class MapComparator implements Comparator<PicType> {
    private final String order;

    /**
     * key names what is compared; only the timestamp is.
     */
    public MapComparator(String key, String order) {
        this.order = order;
    }

    @Override
    public int compare(PicType first, PicType second) {
        int result = Long.compare(first.timestamp, second.timestamp);
        return "dsc".equals(order) ? -result : result;
    }
}
