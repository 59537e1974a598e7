/*
 * Entry point that only calls MainThread.stopThread within its own JVM.
 */
package com.prirarix.ecm.client.daemon;

public class MainThreadStopper {
	public static void main(String[] args) {
		MainThread.stopThread();
	}
}
