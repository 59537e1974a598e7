/*
 * Finds a resource by name with the thread's context class loader, falling back to this class's
 * own loader when none is set; null means not found.
 */
package com.prirarix.ecm.client.utl;

import java.net.URL;

/**
 * 在类路径上查找配置文件；放在类路径前面的配置目录优先。
 */
public final class CPFileFinder {

	private CPFileFinder() {
	}

	/**
	 * @param name 文件名，如TransProperty.xml
	 * @return 文件的URL；类路径上没有该文件时为null
	 */
	public static URL getURL(String name) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = CPFileFinder.class.getClassLoader();
		}
		return loader.getResource(name);
	}
}
