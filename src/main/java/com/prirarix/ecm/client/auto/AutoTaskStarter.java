/*
 * Starts the scheduled tasks defined in quartzJob.xml by creating a Spring context, first from the
 * classpath and, on any Throwable, from that path in the file system, relative to the working
 * directory.
 */
package com.prirarix.ecm.client.auto;

import com.prirarix.ecm.client.utl.ClientProxyLogger;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 *
 *无控制类，本模块通过配置文件启动，配置文件为quartzJob.xml
 */
public class AutoTaskStarter {

	/**ApplicationContext配置文件名*/
	private static final String AUTO_TASK_CONFIG="quartzJob.xml";
	
	/**
	 *启动Spring定时任务，先从类路径加载配置，失败时从文件系统加载。
	 */
	public static void daemonStart(){
		ApplicationContext ac = null;
		try {
			ac = new ClassPathXmlApplicationContext(new String[] { AUTO_TASK_CONFIG});
		} catch (Throwable e) {
			ac = new FileSystemXmlApplicationContext(new String[] { AUTO_TASK_CONFIG});
		}
		
		// Reached only if one of the two contexts was created.
		ClientProxyLogger.getLogger().info("Auto task started!");
	}
}
