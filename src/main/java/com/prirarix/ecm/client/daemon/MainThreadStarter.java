/*
 * Command-line entry point. It applies optional arguments to MainThread's static settings, starts
 * the listener thread, then starts the automatic task daemon.
 */
package com.prirarix.ecm.client.daemon;

import com.prirarix.ecm.client.auto.AutoTaskStarter;
import com.prirarix.ecm.client.utl.ClientProxyLogger;

import org.apache.log4j.Logger;

public class MainThreadStarter {
	private static final Logger log = ClientProxyLogger.getLogger();

	public static void main(String[] args) throws InterruptedException {
		handleArguments(args);

		try {
			MainThread.startThread();
		} catch (ThreadStateException e) {
			// A refused start is only printed, so AutoTaskStarter.daemonStart still runs.
			e.printStackTrace();
		}

		AutoTaskStarter.daemonStart();
	}

	private static void handleArguments(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage:java " + MainThreadStarter.class.getCanonicalName() + " -t[threads size] -p[socket server port]");
			log.info("Use default threads size:" + MainThread.threadsSize);
			log.info("Use default port:" + MainThread.port);
		}

		// Each option is a case-insensitive prefix followed directly by a number. For example,
		// -p30003 sets port 30003, -t50 sets a pool of 50 and -h8 sets an 8-digit header.
		// Unrecognised arguments are ignored, and a non-numeric value throws NumberFormatException
		// before the thread starts.
		for (String arg : args) {
			if (arg.toLowerCase().startsWith("-t")) {
				int threads = Integer.parseInt(arg.substring(2));
				MainThread.threadsSize = threads;
				log.info("Use threads size defined by custom:" + MainThread.threadsSize);
			} else if (arg.toLowerCase().startsWith("-p")) {
				int port = Integer.parseInt(arg.substring(2));
				MainThread.port = port;
				log.info("Use port defined by custom:" + MainThread.port);
			} else if (arg.toLowerCase().startsWith("-h")) {
				int headLength = Integer.parseInt(arg.substring(2));
				MainThread.headLength = headLength;
				log.info("Use head length by custom:" + MainThread.headLength);
			}
		}
	}
}
