// Stand-in for the NK toolkit's factory accessor: a small working replacement, not the vendor's code.
package com.nk.tool;

/**
 * Access to the single tool factory.
 */
public final class NKToolFactoryHelp {

	private static final NKToolFactory FACTORY = new NKToolFactory();

	private NKToolFactoryHelp() {
	}

	public static NKToolFactory getFactoryInstance() {
		return FACTORY;
	}
}
