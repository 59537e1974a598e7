package com.prirarix.ecm.client.it;

import ecm.standin.EcmStandIn;

/**
 * The ECM stand-in of this test JVM, started once on the addresses of the conf directory that
 * stands first on the class path.
 */
public final class StandIn {
	private static EcmStandIn ecm;

	private StandIn() {
	}

	public static synchronized EcmStandIn get() {
		if (ecm == null) {
			ecm = EcmStandIn.start();
		}
		return ecm;
	}
}
