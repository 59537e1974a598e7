/*
 * Stand-in for the Connect:Direct Java API (not served): the results of a command.
 */
package com.sterlingcommerce.cd.sdk;

import java.util.Iterator;
import java.util.List;

public class MediatorEnum {
	private final Iterator<Object> results;

	public MediatorEnum(List<Object> results) {
		this.results = results.iterator();
	}

	public boolean hasMoreElements() {
		return results.hasNext();
	}

	public Object getNextElement() {
		return results.next();
	}
}
