/*
 * Process-wide store of game-item lists keyed by an int, kept in a ConcurrentHashMap on one shared
 * instance. getListItem returns the stored list or a fresh empty one. putKey stores a list only
 * when its key is absent. removeKeyImage takes the list out. Both casts give the lists back typed
 * as ImageInfo lists.
 */
package com.misavan.module.speedgame;

import com.misavan.module.deepclean.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GameUtils {
    public ConcurrentHashMap<Integer, List<AcclerateGameItem>> saveGame = new ConcurrentHashMap<>();

    public static GameUtils getView() {
        // The instance is built when the nested Child class is first loaded.
        return GameUtils.Child.gameUtils;
    }

    public List<AcclerateGameItem>  getListItem(int key) {
        if (saveGame.containsKey(key)) {
            return saveGame.get(key);
        }
        return new ArrayList<>();
    }

    public List<ImageInfo> removeKeyImage(int key) {
        if (saveGame.containsKey(key)) {
            return (List<ImageInfo>) (List) saveGame.remove(key);
        }
        return new ArrayList<>();
    }

    public List<ImageInfo> putKey(int key, List<AcclerateGameItem> list) {
        // On a new key put returns null, because there was no earlier value, so storing yields
        // null; an existing key is kept and an empty list comes back.
        if (!saveGame.containsKey(key)) {
            return (List<ImageInfo>) (List) saveGame.put(key, list);
        }
        return new ArrayList<>();
    }
    public static class Child {
        public static final GameUtils gameUtils = new GameUtils();
    }
}
