/*
 * Load test that starts the requested number of threads, each calling the inherited test method
 * cycle times on its own copy of the XML. main reads the XML file once. With type 1 it writes a
 * fresh id into EventID, ECMCaseID and ECMDocumentID before creating each thread.
 */
package com.prirarix.ecm.client.test;

import com.prirarix.ecm.client.exp.ECMException;

import java.io.IOException;

public class Multithread extends NewTest implements Runnable {

	/**
	 * Static: shared by all threads and overwritten by each constructor call, as is xml; each
	 * thread keeps the xml it was created with.
	 */
	private static int cycle = 0;
	
	private static String xml;
	private String threadXml = xml;
	public Multithread(int cycle) {
		this.cycle = cycle;
	}
	public void setXML(String xml){
		this.xml = xml;
	}
	public void run() {
		try {
			for (int i = 0; i < cycle; i++) {
				test(threadXml);
			}
			return;
		} catch (ECMException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		if (args.length < 4) {
			System.out
					.println("Usage: com.prirarix.ecm.client.test.NewTest <thread-num> <type> <xml> <cycle>.");
			return;
		}

		
		
		// The arguments are thread count, type, XML file path and cycle count; non-numeric values
		// throw NumberFormatException.
		int thread = Integer.valueOf(args[0]);
		int type = Integer.valueOf(args[1]);
		int cycle = Integer.valueOf(args[3]);
		try {
			 xml = readFile(args[2]);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		for (int i = 0; i < thread; i++) {
			if (1 == type) {
				String id = getUniqueID();
				xml = setAttribute(xml, "EventID", id);
				xml = setAttribute(xml, "ECMCaseID", id);
				xml = setAttribute(xml, "ECMDocumentID", id);
			}
			
			new Thread(new Multithread(cycle)).start();
		}

	}

}
