/*
 * Builds a Resources object for any archive file path by creating a fresh AssetManager and adding
 * that path to it.
 */
package com.skt.fmc.framework;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class FMCAssetManager {

    public static Resources getResource(String archiveFilePath, DisplayMetrics metrics, Configuration config) {

        AssetManager assmgr = new AssetManager();
        assmgr.addAssetPath(archiveFilePath);

        // The caller's display metrics and configuration decide which resource variants are
        // chosen.
        return new Resources(assmgr, metrics, config);
    }
}
