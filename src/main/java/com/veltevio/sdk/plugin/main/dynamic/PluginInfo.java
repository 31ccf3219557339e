/*
 * Holds one loaded plugin APK. The constructor builds an AssetManager over the APK path by
 * reflection, Resources that use the host's display metrics and configuration, a default theme and
 * a PluginContext. It then calls ManifestParser, which sets packageInfo and fills the activity map
 * and the receiver and service lists through the add methods. The find methods match names against
 * the PackageInfo arrays, findResolvedActivity and findActivityByAction use the parsed map and its
 * intent filters, and canStart and canStartFromTask read an activity's logo field as bit flags.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.veltevio.sdk.plugin.main.core.loader.PluginLoader;
import com.veltevio.sdk.plugin.util.AppContextHolder;
import com.veltevio.sdk.plugin.util.Logger;
import com.veltevio.sdk.plugin.util.PrefsUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件实体（代理）
 */
public class PluginInfo {

    //插件包信息
    private PackageInfo packageInfo;

    // activity ResolveInfo
    private Map resolveInfos;

    // receiver ResolveInfo
    private List receivers;

    // service ResolveInfo
    private List services;

    // Plugin app AssetManger
    private AssetManager assetManager;

    // Plugin app Resources
    private Resources resources;

    // Plugin Theme
    private Resources.Theme theme;

    // proxy context
    private PluginContext proxyContext;

    public AssetManager getAssets() {
        return assetManager;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * addAssetPath is not public API, so it is called by reflection; any failure is logged and
     * null is returned.
     */
    private AssetManager createAssetManager(String dexPath) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath",
                    String.class);
            addAssetPath.invoke(assetManager, dexPath);
            return assetManager;
        } catch (Exception e) {
            Logger.error("GPSDK_PLUGIN_ProxyPluginInfo", "createAssetManager fail " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private Resources createResources(AssetManager am) {
        Resources hostResources = AppContextHolder.getContext().getResources();
        return new Resources(am, hostResources.getDisplayMetrics(),
                hostResources.getConfiguration());
    }

    private Resources.Theme createTheme(Resources resources) {
        // Uses the DeviceDefault theme on API 14 and above and the plain platform theme below
        // that.
        int themeId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault : android.R.style.Theme;
        Resources.Theme theme = resources.newTheme();
        try {
            theme.applyStyle(themeId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theme;
    }

    /**
     * A manifest parse failure is only printed; packageInfo may then stay null and the collections
     * empty, so lookups return null, and PluginLoader.onPackageLoaded is called only after a
     * successful parse.
     */
    public PluginInfo(com.veltevio.sdk.plugin.model.PluginInfo pluginInfo) {
        // Records the plugin APK path in preferences under a fixed key before anything is built
        // from it.
        PrefsUtil.putString("gp_sdk_plugin_apk_path", pluginInfo.getPath());
        this.assetManager = createAssetManager(pluginInfo.getPath());
        this.resources = createResources(this.assetManager);
        theme = createTheme(this.resources);
        receivers = new ArrayList();
        // Keyed by full activity class name, so a later entry with the same name replaces the
        // earlier one.
        resolveInfos = new HashMap(20);
        services = new ArrayList();

        proxyContext = new PluginContext(AppContextHolder.getContext());

        // 初始化Manifest.xml
        try {
            Logger.debug("GPSDK_PLUGIN_ProxyPluginInfo", "开始检索AndroidManifest");
            ManifestParser.loadPluginPackage(AppContextHolder.getContext(), pluginInfo.getPath(), this);
            PluginLoader.onPackageLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    public void setPackageInfo(PackageInfo pkgInfo) {
        this.packageInfo = pkgInfo;
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<ResolveInfo> getActivities() {
        return resolveInfos.values();
    }

    public List<ResolveInfo> getReceivers() {
        return receivers;
    }

    public List<ResolveInfo> getServices() {
        return services;
    }

    /**
     * An activity that the package manager's parse left out has no ActivityInfo and is skipped.
     */
    public void addActivityInfo(ResolveInfo ri) {
        if (ri.activityInfo != null) {
            resolveInfos.put(ri.activityInfo.name, ri);
        }
    }

    public void addReceiver(ResolveInfo ri) {
        receivers.add(ri);
    }

    public void addService(ResolveInfo ri) {
        services.add(ri);
    }

    /**
     * Returns null when packageInfo was not set, there are no activities or no name matches.
     * The same holds for findReceiver and findService.
     */
    public ActivityInfo findActivity(String name) {

        if (packageInfo == null || packageInfo.activities == null)
            return null;
        for (ActivityInfo info : packageInfo.activities) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    public ActivityInfo findReceiver(String name) {
        if (packageInfo == null || packageInfo.receivers == null)
            return null;
        for (ActivityInfo info : packageInfo.receivers) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    public ServiceInfo findService(String name) {

        if (packageInfo == null || packageInfo.services == null)
            return null;
        for (ServiceInfo info : packageInfo.services) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    public ActivityInfo findResolvedActivity(String name) {
        if (packageInfo == null || packageInfo.activities == null)
            return null;
        // The name must be the full class name, since addActivityInfo stores entries under
        // ActivityInfo.name.
        ResolveInfo resolvedInfo = (ResolveInfo) resolveInfos.get(name);

        if (resolvedInfo == null)
            return null;

        return resolvedInfo.activityInfo;
    }

    public ActivityInfo findActivityByAction(String actionName) {
        if (resolveInfos == null || resolveInfos.isEmpty())
            return null;

        // HashMap order is unspecified, so when several activities declare the action, which one
        // is returned is not fixed.
        Collection<ResolveInfo> set = resolveInfos.values();
        for (ResolveInfo info : set) {
            IntentFilter filter = info.filter;
            if (filter != null && filter.hasAction(actionName)) {
                return info.activityInfo;
            }
        }
        return null;
    }

    /**
     * The activity's logo value is read as flags; bit 1 must be set.
     */
    public boolean canStart(ActivityInfo info) {
        if (info == null) {
            return false;
        }
        // Logo 3 returns true; logo 2 returns false because bit 1 is clear.
        return hasFlag(getLogoFlags(info), 1);
    }

    public PluginContext getProxyContext() {
        return this.proxyContext;
    }

    /**
     * True when there is no logo flag value or bit 2 of it is set.
     */
    public boolean canStartFromTask(ActivityInfo info) {
        if (info == null) {
            return true;
        }
        // Logo 0 returns true, logo 1 returns false, logo 3 returns true.
        int flg = getLogoFlags(info);
        if (flg == 0) {
            return true;
        } else {
            return hasFlag(flg, 2);
        }

    }

    private static synchronized int getLogoFlags(ActivityInfo info) {
        return info.logo;
    }

    /**
     * All bits of type must be set: flag 5 with type 1 is true, with type 2 false.
     */
    private static boolean hasFlag(int flag, int type) {
        return (flag & type) == type;
    }

}
