/*
 * Builds the web-service address from SystemConfig once, when the class is first used, and keeps
 * host, port and service name in public static fields.
 */
package com.prirarix.ecm.client.ws;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.nk.tool.jm.Property;

/**
 * ECM接口配置
 */
public class WSProperty implements Property {
	
	/**
	 * 主机
	 */
	public static String host =null;
	
	/**
	 * 端口
	 */
	public static int port = 0;
	
	/**
	 * 名称
	 */
	public static String wsName  = null;
	
	static {
		init();
	}

	/**
	 * 初始化接口地址
	 */
	private static void init() {
		host = SystemConfig.wsHost;
		port = Integer.valueOf(SystemConfig.wsPort);
		wsName = SystemConfig.wsServiceName;
	}

	/**
	 * 获取接口地址
	 * @return {@link String}
	 */
	public static String getWSAddress(){
		return "http://"+host+":"+port+ wsName;
	}
}
