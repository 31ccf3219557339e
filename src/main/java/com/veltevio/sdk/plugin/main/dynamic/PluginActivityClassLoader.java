/*
 * Loads one plugin's dex and changes delegation for a single class. For the PluginActivity name,
 * it returns a class this loader already defined or finds one in its own dex, rather than asking
 * the parent first. Every other name goes through the normal parent-first lookup of
 * DexClassLoader.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.os.Build;

import com.veltevio.sdk.plugin.main.PluginController;
import com.veltevio.sdk.plugin.util.Logger;

import dalvik.system.DexClassLoader;

/**
 * 插件加载Activity ClassLoader
 */
public class PluginActivityClassLoader extends DexClassLoader {
	final String pluginTag;
	final PluginController owner;

	public PluginActivityClassLoader(PluginController owner, String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent,
			String pluginTag) {
		super(dexPath, optimizedDirectory, librarySearchPath, parent);
		this.owner = owner;
		this.pluginTag = pluginTag;
	}

	@Override
	protected Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
		Logger.debug("PlugActClassLoader(" + pluginTag + ")", "loadClass: " + className);
		Class clazz = null;
		// findLoadedClass reuses a class this loader defined before; findClass runs only on API 14
		// and above.
		if ("com.veltevio.sdk.view.PluginActivity".equals(className)) {
			// host class
			clazz = findLoadedClass(className);
			if (clazz == null) {
				Logger.debug("PlugActClassLoader(" + pluginTag + ")", "findClass");
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					clazz = findClass(className);
				}
			}
			if (resolve) {
				resolveClass(clazz);
			}
			return clazz;
		} else {
			return super.loadClass(className, resolve);
		}
	}

}
