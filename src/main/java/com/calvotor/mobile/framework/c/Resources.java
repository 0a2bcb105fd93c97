package com.calvotor.mobile.framework.c;

import android.content.res.AssetManager;

import com.calvotor.mobile.framework.MFMain;

import java.io.IOException;
import java.io.InputStream;

/**
 * Access to the game's data files, which ship as APK assets.
 */
final class Resources {
	private static AssetManager assets;

	private Resources() {
	}

	static void init() {
		assets = MFMain.getInstance().getAssets();
	}

	/**
	 * Asset paths are relative, so a leading slash is dropped: "/menu/menu.dat" opens
	 * "menu/menu.dat". Null when there is no such asset.
	 */
	static InputStream open(String name) {
		try {
			return assets.open(name.startsWith("/") ? name.substring(1) : name);
		} catch (IOException e) {
			return null;
		}
	}
}
