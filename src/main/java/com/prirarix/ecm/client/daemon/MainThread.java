/*
 * Runs a single background listener that accepts socket connections and hands each one to a
 * SocketHandlerRunnable on a fixed thread pool. Static fields hold the settings, which must be set
 * before start, and the lifecycle state shared by the listener thread and the static start and
 * stop calls. stopThread clears running and closes the server socket, which unblocks accept. run
 * then closes the socket, shuts the pool down and clears alive, so a later startThread can
 * succeed.
 */
package com.prirarix.ecm.client.daemon;

import com.prirarix.ecm.client.utl.ClientProxyLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class MainThread implements Runnable {
	public static final String SF_MAIN_THREAD_NAME = "ECM ClientProxy Daemon";

	private static final Logger log = ClientProxyLogger.getLogger();

	protected static int port = 30000;

	protected static int threadsSize = 100;

	protected static int headLength = 4;

	/**
	 * Volatile because stopThread writes it from another thread while run reads it on each loop
	 * pass.
	 */
	private static volatile boolean running = true;

	private static boolean alive = false;

	private static Thread instance = null;

	private static volatile ServerSocket socketSvr = null;

	public void run() {
		ExecutorService executorService = Executors.newFixedThreadPool(threadsSize);
		socketSvr = null;
		try {
			socketSvr = new ServerSocket(port);
			log.info("ECM Client Proxy socket server is listening on " + socketSvr.getLocalPort());
		} catch (IOException e) {
			log.error("Init socket server fail:" + e.getLocalizedMessage());
		}

		Socket socket = null;
		// If the ServerSocket could not be created, for example because the port is in use, the
		// loop is skipped and the thread ends at once.
		while (running && socketSvr != null) {
			try {
				socket = socketSvr.accept();
			} catch (IOException e) {
				e.printStackTrace();
				socket = null;
			}

			if (socket != null) {
				SocketHandlerRunnable socketHander = new SocketHandlerRunnable(socket, headLength);
				executorService.execute(socketHander);
				ClientProxyLogger.getLogger().info("Retrieve a thread to peocess a socket request from " + socket.getInetAddress());
			}
		}

		if (socketSvr != null) {
			try {
				socketSvr.close();
			} catch (IOException e) {
				log.warn("", e);
			}
		}
		// shutdown lets handlers already submitted finish but accepts no new ones.
		executorService.shutdown();
		instance = null;
		alive = false;
	}

	public static final void startThread() throws ThreadStateException {
		// alive stays true until run has fully finished, so a start right after a stop can be
		// refused here.
		if (alive) {
			throw new ThreadStateException("线程正在运行或还未完全结束，请确信线程已经结束或者稍后再试！");
		}

		running = true;

		if (instance == null) {
			instance = new Thread(new MainThread());
			instance.setName(SF_MAIN_THREAD_NAME);
			alive = true;
			instance.start();
		}
	}

	public static final void stopThread() {
		if (running) {
			running = false;
			instance = null;
			// accept blocks until a connection comes: closing the server socket ends it now
			if (socketSvr != null) {
				try {
					socketSvr.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
		}
		log.info("ECM ClientProxy socket server stopped.");
	}
}
