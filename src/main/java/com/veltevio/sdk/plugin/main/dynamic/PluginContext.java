/*
 * Context handed to plugin code. It delegates most calls to the base context, but returns a copy
 * of the base ApplicationInfo, the application context from AppContextHolder, and the resources
 * and assets of the plugin that PluginController has loaded. Both startActivity overloads add
 * NEW_TASK. When an activity resolver is set, they also map an explicit component's class name
 * through it and aim the intent at this context's package.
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
 * 将原生Context用于插件子activity中
 */
public class PluginContext extends ContextThemeWrapper {

	private ApplicationInfo pluginAppInfo;

	public PluginContext(Context base) {
		super();
		attachBaseContext(base);
		// The copy constructor gives a separate object, so edits to pluginAppInfo leave the base
		// context's info unchanged.
		pluginAppInfo = new ApplicationInfo(super.getApplicationInfo());

	}

	@Override
	public File getFilesDir() {
		return super.getFilesDir();
	}

	@Override
	public String getPackageResourcePath() {
		return super.getPackageResourcePath();
	}

	@Override
	public String getPackageCodePath() {
		return super.getPackageCodePath();
	}

	@Override
	public File getCacheDir() {
		return super.getCacheDir();
	}

	@Override
	public PackageManager getPackageManager() {
		return super.getPackageManager();
	}
	
	@Override
	public ApplicationInfo getApplicationInfo() {
		return pluginAppInfo;
	}

	@Override
	public Context getApplicationContext() {
		return AppContextHolder.getContext();
	}

	@Override
	public String getPackageName() {
		return super.getPackageName();
	}

	@Override
	public Resources getResources() {
		// Looked up on each call, so the result follows whichever plugin is loaded at that moment
		// rather than one fixed at construction.
		return PluginController.getInstance().getLoadedPlugin().getResources();
	}

	@Override
	public AssetManager getAssets() {
		return PluginController.getInstance().getLoadedPlugin().getAssets();
	}

	@Override
	public void startActivity(Intent intent) {
		//开始activity必须添加NEW_TASK flag标识
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(PluginController.getInstance().getActivityResolver() != null){
			ComponentName component = intent.getComponent();
			// An implicit intent is started as given, apart from the added flag.
			if(component == null){
				super.startActivity(intent);
				return;
			}
			String name = component.getClassName();
			name = PluginController.getInstance().getActivityResolver().resolveActivityName(name);
			
			// Uses this context's package with the resolved class, for example explicit
			// "com.p.Foo" becomes the host package plus whatever name the resolver returns.
			ComponentName cn = new ComponentName(this, name);
			// Clearing the action leaves the explicit component as the only thing the intent
			// targets.
			intent.setAction(null);
			intent.setComponent(cn);
		}
		
		super.startActivity(intent);
	}
	
	@Override
	public void startActivity(Intent intent, Bundle options) {
		//开始activity必须添加NEW_TASK flag标识
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
