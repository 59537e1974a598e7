/*
 * Stand-in for the Connect:Direct Java API's node (the real one talks to a Connect:Direct node that
 * moves files between machines; it is not served). It opens no connection: it signs on as a
 * Windows node, records each submitted process and answers it as one CDProcess.
 */
package com.sterlingcommerce.cd.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Node {
	private static final List<String> SUBMITTED = Collections.synchronizedList(new ArrayList<String>());

	private static int processNumber = 0;

	private final ConnectionInfo connectionInfo;

	private boolean open = true;

	public Node(String node, String userId, char[] password, String protocol) {
		this.connectionInfo = new ConnectionInfo(node, "Windows");
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	/** Records the process text and answers it as one process on the execution queue. */
	public MediatorEnum execute(String command, String process) {
		if (!open) {
			throw new IllegalStateException("node closed");
		}
		SUBMITTED.add(process);
		String name = process.trim().split("\\s+", 2)[0];
		int number;
		synchronized (SUBMITTED) {
			number = ++processNumber;
		}
		List<Object> results = new ArrayList<Object>();
		results.add(new CDProcess(name, number, "EXEC"));
		return new MediatorEnum(results);
	}

	public void closeNode() {
		open = false;
	}

	/** The processes submitted to any node of this JVM, oldest first. */
	public static List<String> getSubmittedProcesses() {
		synchronized (SUBMITTED) {
			return new ArrayList<String>(SUBMITTED);
		}
	}
}
