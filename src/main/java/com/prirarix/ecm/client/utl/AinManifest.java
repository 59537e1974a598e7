/*
 * Reads the Implementation-Version of the jar manifest through this class's Package and turns a
 * missing value into an empty string, so callers never get null.
 */
package com.prirarix.ecm.client.utl;

/**
 * 读取客户端代理jar包清单中的版本号（Implementation-Version，由构建写入）。
 */
public final class AinManifest {

	private AinManifest() {
	}

	/**
	 * @return 客户端代理版本；不在jar包中运行时（如直接从classes目录）为空串
	 */
	public static String getVersion() {
		String version = AinManifest.class.getPackage().getImplementationVersion();
		return version == null ? "" : version;
	}
}
