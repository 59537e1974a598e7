/*
 * Holds one log4j Logger named for the client package, created when the class loads and returned
 * by its only getter.
 */
package com.prirarix.ecm.client.utl;

import org.apache.log4j.Logger;

/**
 * 客户端代理唯一的日志实例，配置见类路径上的log4j.properties。
 */
public final class ClientProxyLogger {

	private static final Logger logger = Logger.getLogger("com.prirarix.ecm.client");

	private ClientProxyLogger() {
	}

	/**
	 * @return 客户端代理的日志实例
	 */
	public static Logger getLogger() {
		return logger;
	}
}
