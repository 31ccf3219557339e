/*
 * Loads what a plugin APK declares about its components. It decodes the manifest text from the
 * archive through ManifestReader and also asks PackageManager.getPackageArchiveInfo for the parsed
 * package, which is stored on the PluginInfo before the text is walked. parseManifest streams the
 * XML with a pull parser and hands each activity, service and receiver element to a sub-parser.
 * Each sub-parser gathers intent-filter actions and categories into a ResolveInfo and pairs it
 * with the component info found by name in the stored PackageInfo. setPackageInfo must run before
 * parseManifest, because every sub-parser reads the package name and looks components up in that
 * PackageInfo.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.veltevio.sdk.plugin.config.PluginDirs;
import com.veltevio.sdk.plugin.main.core.ManifestReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 插件AndroidMainifest.xml 检索
 */
public class ManifestParser {

    /**
     * The zip is closed in the finally block before the package manager reads the same path, so
     * only the decoded manifest string outlives it; any zip, read or XML exception reaches the
     * caller.
     */
    public static void loadPluginPackage(Context context, String apkPath, PluginInfo pluginInfo) throws Exception {

            ZipFile apk = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
			String manifest;
			try {
				ZipEntry entry = apk.getEntry("AndroidManifest.xml");
				manifest = ManifestReader.read(apk, entry);
			} finally {
				apk.close();
			}

			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
					(PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
							| PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
							| PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES));
			pluginInfo.setPackageInfo(packageInfo);
			// Replaces the native library directory taken from the archive with the shared
			// PluginDirs value.
			packageInfo.applicationInfo.nativeLibraryDir = PluginDirs.nativeLibraryDir;
			parseManifest(pluginInfo,manifest);
    }

    /**
	 * 解析插件AndroidMainifest.xml
	 */
	private static void parseManifest(PluginInfo pluginInfo,String xml) throws XmlPullParserException, IOException {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();

			// Stays null until the manifest root tag is seen; since that tag comes first, every
			// later attribute lookup uses the bound namespace URI.
			String androidns = null;

			do {
				switch (eventType) {

				case XmlPullParser.START_TAG: {
					if (xpp.getName().equals("manifest")) {
						// Gets whatever URI the android prefix is bound to, so the attribute
						// lookups below do not depend on a hard-coded URI string.
						androidns = xpp.getNamespace("android");
					} else if ("activity".equals(xpp.getName())) {
						parseActivity(pluginInfo,androidns, xpp);
					} else if ("receiver".equals(xpp.getName())) {
						parseReceiver(pluginInfo,androidns, xpp);
					} else if ("service".equals(xpp.getName())) {
						parseService(pluginInfo,androidns, xpp);
					} else if ("application".equals(xpp.getName())) {
						parseApplication(pluginInfo,androidns, xpp);
					}
					break;
				}
				default:
					break;
				}
				// The sub-parsers leave the parser on their component's end tag, so this next()
				// resumes with whatever follows that element.
				eventType = xpp.next();
			} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * With no android:name attribute, resolveClassName returns null and the application name is
	 * set to null.
	 */
	private static void parseApplication(PluginInfo pluginInfo,String androidns, XmlPullParser xpp) {
		String name = xpp.getAttributeValue(androidns, "name");

		String pkg = pluginInfo.getPackageInfo().packageName;

		pluginInfo.getPackageInfo().applicationInfo.name = resolveClassName(name, pkg);
	}

	/**
	 * Starts on the activity start tag and advances until the parser's name is "activity" again,
	 * which is this element's end tag; text events have a null name and do not stop the loop.
	 */
	private static void parseActivity(PluginInfo pluginInfo,String androidns, XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		String name = xpp.getAttributeValue(androidns, "name");
		String pkg = pluginInfo.getPackageInfo().packageName;
		name = resolveClassName(name, pkg);
		ResolveInfo resolveInfo = new ResolveInfo();
		// Taken from the PackageManager parse, and null for an activity that the parse left out.
		// addActivityInfo keys on its name and skips such an activity.
		resolveInfo.activityInfo = pluginInfo.findActivity(name);
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG: {

				String tagName = xpp.getName();
				if ("intent-filter".equals(tagName)) {
					// Several intent-filter elements share one IntentFilter, so the actions and
					// categories of all of them are merged.
					if (resolveInfo.filter == null) {
						resolveInfo.filter = new IntentFilter();
					}
				} else if ("action".equals(tagName)) {
					// Actions and categories are expected inside an intent-filter, which has
					// already created the filter.
					String actionName = xpp.getAttributeValue(androidns, "name");
					resolveInfo.filter.addAction(actionName);
				} else if ("category".equals(tagName)) {
					String categoryName = xpp.getAttributeValue(androidns, "name");
					resolveInfo.filter.addCategory(categoryName);
				} else if ("data".equals(tagName)) {
					// data elements are not parsed
				}
				break;
			}
			default:
				break;
			}

			eventType = xpp.next();
		} while (!"activity".equals(xpp.getName()));
		pluginInfo.addActivityInfo(resolveInfo);
	}

	/**
	 * Scans to the service end tag the same way parseActivity does; the entry is appended even
	 * when findService found no matching ServiceInfo.
	 */
	private static void parseService(PluginInfo pluginInfo,String androidns, XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		String name = xpp.getAttributeValue(androidns, "name");
		String pkg = pluginInfo.getPackageInfo().packageName;
		name = resolveClassName(name, pkg);
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = pluginInfo.findService(name);
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG: {

				String tagName = xpp.getName();
				if ("intent-filter".equals(tagName)) {
					if (resolveInfo.filter == null) {
						resolveInfo.filter = new IntentFilter();
					}
				} else if ("action".equals(tagName)) {
					String actionName = xpp.getAttributeValue(androidns, "name");
					resolveInfo.filter.addAction(actionName);
				} else if ("category".equals(tagName)) {
					String categoryName = xpp.getAttributeValue(androidns, "name");
					resolveInfo.filter.addCategory(categoryName);
				} else if ("data".equals(tagName)) {
					// data elements are not parsed
				}
				break;
			}
			default:
				break;
			}

			eventType = xpp.next();
		} while (!"service".equals(xpp.getName()));
		pluginInfo.addService(resolveInfo);
	}

	private static void parseReceiver(PluginInfo pluginInfo,String androidns, XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		String name = xpp.getAttributeValue(androidns, "name");
		String pkg = pluginInfo.getPackageInfo().packageName;
		name = resolveClassName(name, pkg);
		ResolveInfo resolveInfo = new ResolveInfo();
		// PackageInfo lists receivers as ActivityInfo, so the match goes in the activityInfo field
		// just as it does for activities.
		resolveInfo.activityInfo = pluginInfo.findReceiver(name);
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG: {

				String tagName = xpp.getName();
				if ("intent-filter".equals(tagName)) {
					if (resolveInfo.filter == null) {
						resolveInfo.filter = new IntentFilter();
					}
				} else if ("action".equals(tagName)) {
					String actionName = xpp.getAttributeValue(androidns, "name");
					resolveInfo.filter.addAction(actionName);
				} else if ("category".equals(tagName)) {
					String categoryName = xpp.getAttributeValue(androidns, "name");
					resolveInfo.filter.addCategory(categoryName);
				} else if ("data".equals(tagName)) {
					// data elements are not parsed
				}
				break;
			}
			default:
				break;
			}

			eventType = xpp.next();
		} while (!"receiver".equals(xpp.getName()));
		// Receivers go into a list, so unlike activities they are added even with a null
		// activityInfo, and duplicate names are kept.
		pluginInfo.addReceiver(resolveInfo);
	}

	/**
	 * For package "com.a": ".ui.Main" becomes "com.a.ui.Main", "Main" becomes "com.a.Main",
	 * "x.Main" is left as is, and null stays null.
	 */
	private static String resolveClassName(String name, String pkg) {
		if (name == null) {
			return null;
		}
		if (name.startsWith(".")) {
			name = pkg + name;
		} else if (name.contains(".")) {
			// fully qualified name
		} else {
			name = pkg + '.' + name;
		}
		return name;
	}
}
