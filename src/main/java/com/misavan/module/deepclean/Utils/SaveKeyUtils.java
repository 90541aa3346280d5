package com.misavan.module.deepclean.Utils;

import com.misavan.module.deepclean.model.Album;
import com.misavan.module.deepclean.model.ImageInfo;
import com.misavan.module.deepclean.model.Itemfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the scan results keyed by category type, reached through getInstance().
 */
public class SaveKeyUtils {
    public ConcurrentHashMap<Integer, List<ImageInfo>> saveImage = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, List<Itemfile>> saveObject = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, List<Album>> saveAlbum = new ConcurrentHashMap<>();

    public static SaveKeyUtils getInstance() {
        return SaveKeyUtils.Child.saveKeyUtils;
    }

    /**
     * An empty list (not stored) when the type has no result yet.
     */
    public List<Itemfile> getListFile(int key) {
        if (saveObject.containsKey(key)) {
            return saveObject.get(key);
        }
        return new ArrayList<>();
    }

    public List<ImageInfo> removeKeyImage(int key) {
        if (saveImage.containsKey(key)) {
            return saveImage.remove(key);
        }
        return new ArrayList<>();
    }

    public static class Child {
        public static final SaveKeyUtils saveKeyUtils = new SaveKeyUtils();
    }
}
