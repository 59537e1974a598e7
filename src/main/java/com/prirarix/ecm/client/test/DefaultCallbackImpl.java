/*
 * Callback that prints the request and response XML to standard output, each line prefixed with
 * the calling thread's name.
 */
package com.prirarix.ecm.client.test;

import com.prirarix.ecm.client.asyn.Callback;

public class DefaultCallbackImpl implements Callback {

	public DefaultCallbackImpl(){
		
	}
	
	
	@Override
	public void invoke(String reqxml, String rspxml) {
		System.out.println(Thread.currentThread().getName()+" callback reqxml:"+reqxml);
		System.out.println(Thread.currentThread().getName()+" callback rspxml:"+rspxml);
	}

}
