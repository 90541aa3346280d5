/*
 * Reads a set of package names from an asset file once, in the constructor. Callers then list the
 * user-installed apps as VirusItem objects and check each one against that set. The check is a
 * plain name match: scanOneApp marks an item and returns true only when its package name is in the
 * set, and nothing about the app's contents is examined.
 */
package com.misavan.module.virus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.misavan.module.virus.model.VirusItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans the installed apps against the threat list shipped in assets (one package name a line).
 */
public class ScanUtils {

    public static final String THREAT_LIST = "threat_packages.txt";

    private final Context context;
    private final Set<String> threats = new HashSet<>();

    /**
     * Construction throws IOException when the asset is missing or unreadable, so every instance
     * has its list loaded.
     */
    public ScanUtils(Context context) throws IOException {
        this.context = context;
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(THREAT_LIST)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so surrounding spaces don't break the match. Blank
                // lines and lines starting with "#" are skipped, and a repeated name just hits the
                // same set entry.
                if (!line.isEmpty() && !line.startsWith("#")) {
                    threats.add(line);
                }
            }
        } finally {
            // Closing in finally releases the asset stream even when readLine throws.
            reader.close();
        }
    }

    /**
     * The installed apps that are not system apps, without this app itself.
     */
    public List<VirusItem> getAllApps() {
        PackageManager packageManager = context.getPackageManager();
        List<VirusItem> list = new ArrayList<>();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            // An app with either system flag is left out, and so is this app's own package.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !applicationInfo.packageName.equals(context.getPackageName())) {
                VirusItem item = new VirusItem();
                item.setPackageName(applicationInfo.packageName);
                // The label is copied now, so each item holds a plain string instead of a
                // reference back to the package manager.
                item.setLabel(packageManager.getApplicationLabel(applicationInfo).toString());
                list.add(item);
            }
        }
        return list;
    }

    /**
     * True, and the item marked, when the app's package name is on the threat list.
     */
    public boolean scanOneApp(VirusItem item) {
        if (threats.contains(item.getPackageName())) {
            item.setCheckVirus(true);
            return true;
        }
        return false;
    }
}
