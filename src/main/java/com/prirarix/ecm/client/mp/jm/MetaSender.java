/*
 * Exposes one eagerly created JMSender subclass instance through getInstance and adds no behavior
 * of its own.
 */
package com.prirarix.ecm.client.mp.jm;

public class MetaSender extends JMSender
{
	private MetaSender()
	{		
	}
	private static MetaSender instance=new MetaSender();

	public static MetaSender getInstance()
	{
		return instance;
	}
	
}
