/*
 * Context that splits its calls. File, cache and code paths, the package manager, application info
 * and the application context go to a separate host context. The package name comes from
 * AppContextHolder, and resources and assets come from the plugin that PluginController has
 * loaded. Anything not overridden goes to the attached base context. The startActivity overloads
 * map explicit components through the activity resolver as PluginContext does, but add no NEW_TASK
 * flag.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.veltevio.sdk.plugin.main.PluginController;
import com.veltevio.sdk.plugin.util.AppContextHolder;

import java.io.File;

/**
 * 将原生代理Context
 */
public class ProxyContext extends ContextThemeWrapper {
	private Context hostContext;

	/**
	 * base answers every call that is not overridden; context is the host that the overrides
	 * forward to.
	 */
	public ProxyContext(Context base, Context context, PluginInfo pluginInfo) {
		super();
		attachBaseContext(base);
		this.hostContext = context;
	}

	@Override
	public File getFilesDir() {
		return hostContext.getFilesDir();
	}

	@Override
	public String getPackageResourcePath() {
		return hostContext.getPackageResourcePath();
	}

	@Override
	public String getPackageCodePath() {
		return hostContext.getPackageCodePath();
	}

	@Override
	public File getCacheDir() {
		return hostContext.getCacheDir();
	}

	@Override
	public PackageManager getPackageManager() {
		return hostContext.getPackageManager();
	}
	
	@Override
	public ApplicationInfo getApplicationInfo() {
		return hostContext.getApplicationInfo();
	}

	@Override
	public Context getApplicationContext() {
		return hostContext.getApplicationContext();
	}

	/**
	 * This is the package that ComponentName(this, name) in startActivity uses, so rewritten
	 * intents target AppContextHolder's package.
	 */
	@Override
	public String getPackageName() {
		return AppContextHolder.getContext().getPackageName();
	}

	@Override
	public Resources getResources() {
		return PluginController.getInstance().getLoadedPlugin().getResources();
	}

	@Override
	public AssetManager getAssets() {
		return PluginController.getInstance().getLoadedPlugin().getAssets();
	}

	@Override
	public void startActivity(Intent intent) {
		// Without a resolver, or for an implicit intent, the intent is started unchanged.
		if(PluginController.getInstance().getActivityResolver() != null){
			ComponentName component = intent.getComponent();
			if(component == null){
				super.startActivity(intent);
				return;
			}
			String name = component.getClassName();
			name = PluginController.getInstance().getActivityResolver().resolveActivityName(name);
			
			// The action is cleared next, so only the resolved explicit component selects the
			// activity.
			ComponentName cn = new ComponentName(this, name);
			intent.setAction(null);
			intent.setComponent(cn);
		}
		
		super.startActivity(intent);
	}
	
	@Override
	public void startActivity(Intent intent, Bundle options) {
		if(PluginController.getInstance().getActivityResolver() != null){
			ComponentName component = intent.getComponent();
			if(component == null){
				super.startActivity(intent, options);
				return;
			}
			String name = component.getClassName();
			name = PluginController.getInstance().getActivityResolver().resolveActivityName(name);
			
			ComponentName cn = new ComponentName(this, name);
			intent.setAction(null);
			intent.setComponent(cn);
		}
		
		super.startActivity(intent, options);
	}

}
