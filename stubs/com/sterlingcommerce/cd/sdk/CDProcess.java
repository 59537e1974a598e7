/*
 * Stand-in for the Connect:Direct Java API (not served): one submitted process.
 */
package com.sterlingcommerce.cd.sdk;

public class CDProcess {
	private final String processName;
	private final int processNumber;
	private final String queue;

	public CDProcess(String processName, int processNumber, String queue) {
		this.processName = processName;
		this.processNumber = processNumber;
		this.queue = queue;
	}

	public String getProcessName() {
		return processName;
	}

	public int getProcessNumber() {
		return processNumber;
	}

	public String getQueue() {
		return queue;
	}
}
