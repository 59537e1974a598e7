/*
 * Drives an ECM operation from the command line: it reads a request file, then sends it cycle
 * times, each time through a fresh proxy, and logs each response. With type 1, every pass first
 * gets a new unique ID.
 */
package com.prirarix.ecm.client.test;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.ECMException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;

import java.io.IOException;

@SuppressWarnings("unchecked")
public class NewTest extends AppTest {
	public static void main(String[] args) {
		if(args.length<3) {
			System.out.println("Usage: com.prirarix.ecm.client.test.NewTest <type> <xml> <cycle>.");
			return;
		}
		// A non-numeric type or cycle argument makes Integer.valueOf throw NumberFormatException
		// before any file is read.
		int type=Integer.valueOf(args[0]);
		int cycle=Integer.valueOf(args[2]);
		String xml=null;
		try {
			xml=readFile(args[1]);
		} catch (IOException exception) {
			exception.printStackTrace();
			return;
		}
		// The setAttribute result is assigned back to xml, so each pass overwrites the ID values
		// left by the pass before it.
		for(int i=0; i<cycle;i++) {
			if(1==type) {
				String id = getUniqueID();
				xml=setAttribute(xml, "EventID", id);
				xml=setAttribute(xml, "ECMCaseID", id);
				xml=setAttribute(xml, "ECMDocumentID", id);
			}
			try {
				test(xml);
			} catch (ECMException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	public static void test(String xml) throws ECMException {
		// getFactory is called before createProxy, as in the other drivers here.
		ECMClientProxyFactory.getFactory();
		ECMClientProxy ep = ECMClientProxyFactory.createProxy();
		String rspString=null;
		try {
			rspString = ep.executeECMOperation(xml);
		} catch (ClientProxyException exception) {
			exception.printStackTrace();
			throw exception;
		}
		ClientProxyLogger.getLogger().info("Result:"+rspString);
	}
}
