/*
 * Single-method callback that a host registers through PluginController.setActivityResolver.
 */
package com.veltevio.sdk.plugin.main;

/**
 * Handed in by the host: maps a plugin activity class to the class that runs it in this package.
 */
public interface ActivityResolver {
	String resolveActivityName(String className);
}
