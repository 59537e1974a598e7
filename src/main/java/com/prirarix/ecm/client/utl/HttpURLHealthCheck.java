/*
 * Keeps a usable HTTP URL chosen at all times. startHttpURLHealthCheck stores a copy of the list
 * and the interval, resets the results and starts one daemon thread if none is alive; that thread
 * checks every URL once and then again after each sleep. Each check runs under LOCK and publishes
 * healthyUrl, the first URL in list order that answered, and then the checked flag, both through
 * volatile fields. getHealthyHttpURL reads them without locking, but runs the first check of the
 * current list itself under LOCK if none has finished yet.
 */
package com.prirarix.ecm.client.utl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

/**
 * HTTP地址健康检查：在守护线程中按HealthCheck间隔(ms)检查配置的各个URL，
 * 能得到HTTP应答(任意状态码)的URL即为可用。
 */
public final class HttpURLHealthCheck {

	private static final Logger log = ClientProxyLogger.getLogger();

	/** 连接和读超时(ms) */
	private static final int CHECK_TIMEOUT = 2000;

	/** 未配置或配置为非正数时的检查间隔(ms) */
	private static final int DEFAULT_INTERVAL = 5000;

	/**
	 * Guards each check and every change to the configuration and to lastState; run and
	 * getHealthyHttpURL both check under it, so two checks never overlap.
	 */
	private static final Object LOCK = new Object();

	/** 配置的URL，按配置顺序 */
	private static volatile String[] urls;

	private static volatile int interval = DEFAULT_INTERVAL;

	/** 最近一次检查选出的URL；都不可用时为null */
	private static volatile String healthyUrl;

	/** 是否已完成对当前配置的第一次检查 */
	private static volatile boolean checked;

	/** 各URL上次检查的结果，只用于在状态变化时记日志 */
	private static boolean[] lastState;

	/**
	 * The single checker thread. A restart reuses it while it is alive, and it reads the new urls
	 * and interval in its next round.
	 */
	private static Thread checker;

	private HttpURLHealthCheck() {
	}

	/**
	 * 启动健康检查：立即开始第一次检查，此后每healthCheckMillis毫秒检查一次。
	 * 
	 * @param httpUrls
	 *            HTTP目的服务器列表(按优先顺序)
	 * @param healthCheckMillis
	 *            检查间隔(ms)
	 */
	public static void startHttpURLHealthCheck(String[] httpUrls,
			int healthCheckMillis) {
		synchronized (LOCK) {
			// A clone, so later changes to the caller's array do not reach the checked list; null
			// becomes an empty list, which getHealthyHttpURL rejects with IOException.
			urls = httpUrls == null ? new String[0] : httpUrls.clone();
			interval = healthCheckMillis > 0 ? healthCheckMillis
					: DEFAULT_INTERVAL;
			// Clearing the results makes the next getHealthyHttpURL wait for a check of the new
			// list instead of returning a URL picked from the old one.
			healthyUrl = null;
			lastState = null;
			checked = false;
			if (checker == null || !checker.isAlive()) {
				checker = new Thread(HttpURLHealthCheck::run,
						"HttpURLHealthCheck");
				checker.setDaemon(true);
				checker.start();
			}
		}
		log.info("HTTP URL health check started, interval " + interval
				+ "ms, urls:" + String.join(", ", urls));
	}

	/**
	 * 返回按配置顺序第一个可用的URL；都不可用时返回第一个配置的URL
	 * (请求随之以IOException失败)。第一次检查完成前调用时等待其结果。
	 * 
	 * @return 可用的URL
	 * @throws IOException
	 *             未配置任何URL
	 */
	public static String getHealthyHttpURL() throws IOException {
		// Read once from the volatile field, so the empty test and the fallback use the same array
		// even if a restart swaps it meanwhile.
		String[] current = urls;
		if (current == null || current.length == 0) {
			throw new IOException("no HttpURLs configured");
		}
		// Double-checked: the unlocked read skips the lock once a check has finished, and the
		// second read under LOCK avoids a repeat check when the checker thread finished one while
		// this caller waited.
		if (!checked) {
			synchronized (LOCK) {
				if (!checked) {
					check();
				}
			}
		}
		String url = healthyUrl;
		// With no healthy URL the first configured one is returned, e.g. for [a, b] with both down
		// the answer is a.
		return url != null ? url : current[0];
	}

	private static void run() {
		try {
			while (true) {
				synchronized (LOCK) {
					// 第一次检查可能已由getHealthyHttpURL完成
					if (!checked) {
						check();
					}
				}
				// interval is read anew each round, so a restart with another interval takes
				// effect once the current sleep ends.
				Thread.sleep(interval);
				synchronized (LOCK) {
					check();
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends checking for good; the next start creates a new thread, since this
			// one is then no longer alive.
			log.warn("HTTP URL health check stopped");
		}
	}

	/** 检查全部URL，调用者持有LOCK */
	private static void check() {
		String[] current = urls;
		// A fresh array each round; compared with lastState it limits logging to URLs whose state
		// changed, and a list of another length logs every URL again.
		boolean[] state = new boolean[current.length];
		String first = null;
		for (int i = 0; i < current.length; i++) {
			state[i] = answers(current[i]);
			if (first == null && state[i]) {
				first = current[i];
			}
			if (lastState == null || lastState.length != state.length
					|| lastState[i] != state[i]) {
				if (state[i]) {
					log.info("HTTP URL is healthy: " + current[i]);
				} else {
					log.warn("HTTP URL is down: " + current[i]);
				}
			}
		}
		// Logged only when this round loses the last healthy URL or is the first check of the
		// list, not on every round while all URLs stay down.
		if (first == null && current.length > 0
				&& (healthyUrl != null || !checked)) {
			log.error("no healthy HTTP URL, requests go to " + current[0]);
		}
		lastState = state;
		// healthyUrl is written before checked, so a reader that sees checked true also sees this
		// round's healthyUrl.
		healthyUrl = first;
		checked = true;
	}

	/** URL是否给出HTTP应答 */
	private static boolean answers(String httpUrl) {
		HttpURLConnection conn = null;
		try {
			URLConnection c = new URL(httpUrl).openConnection();
			// A URL of another scheme, such as file:, gives a non-HTTP connection and counts as
			// down.
			if (!(c instanceof HttpURLConnection)) {
				return false;
			}
			conn = (HttpURLConnection) c;
			conn.setConnectTimeout(CHECK_TIMEOUT);
			conn.setReadTimeout(CHECK_TIMEOUT);
			conn.setUseCaches(false);
			// HEAD asks for the status and headers only, so no body has to be read.
			conn.setRequestMethod("HEAD");
			int status = conn.getResponseCode();
			log.debug("health check " + httpUrl + ": HTTP " + status);
			// getResponseCode returns -1 when the reply is not valid HTTP; any real status, even
			// 404 or 500, counts as up.
			return status > 0;
		} catch (IOException e) {
			log.debug("health check " + httpUrl + ": " + e);
			return false;
		} finally {
			if (conn != null) {
				// Runs on every path once a connection object exists, including a failed connect
				// or read.
				conn.disconnect();
			}
		}
	}
}
