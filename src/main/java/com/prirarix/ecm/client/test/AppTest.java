/*
 * Manual client for the ECM proxy. Each operation method loads a request XML from a path relative
 * to the working directory, obtains a proxy from ECMClientProxyFactory and prints the response;
 * store and the create, update, delete, append, insert and annotate calls also write a fresh id
 * into the EventID element first. The string helpers find elements by plain text search for the
 * first opening and closing tag built from Constant, not by XML parsing. main repeats store with a
 * pause, run does 50 stores on one thread, and MultiThreadTest calls store and query2 from its
 * threads.
 */
package com.prirarix.ecm.client.test;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.asyn.Callback;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public class AppTest implements Runnable {

	/**
	 * Returns the whole file as a string in the platform default charset, or null if available()
	 * reports zero bytes or the file ends before that many bytes are read. The file is closed in
	 * every case.
	 */
	protected static String readFile(String FileName) throws IOException {
		File requestXmlFile = new File(FileName);
		FileInputStream fis = null;
		fis = new FileInputStream(requestXmlFile);
		try {
			if (fis == null) {
				System.out.println("No File");
				return null;
			}

			int fileLen = fis.available();
			if (fileLen <= 0) {
				System.out.print("No Content");
				return null;
			}

			byte[] buffer = new byte[fileLen];
			int readLen = fis.readNBytes(buffer, 0, fileLen);
			if (readLen != fileLen) {
				System.out.print("File Read Error!");
				return null;
			}

			if (buffer == null) {
				System.out.print("File Read Error!");
				return null;
			}

			return new String(buffer);
		} finally {
			fis.close();
		}
	}

	/**
	 * Removes the four hyphens of a random UUID. After the deletion at index 8 each later hyphen
	 * has moved left by one per removed character, so its original positions 13, 18 and 23 become
	 * 12, 16 and 20; the result is 32 hex digits.
	 */
	public static String getUniqueID() {
		StringBuffer result = new StringBuffer(UUID.randomUUID().toString());
		result.delete(8, 9);
		result.delete(12, 13);
		result.delete(16, 17);
		result.delete(20, 21);
		return result.toString();
	}

	/**
	 * Replaces the text between the first <name> and the first </name> with value; the +2 skips
	 * the one-character TAG_S_START and TAG_END around the name. For example, in
	 * "<a><EventID>x</EventID></a>" the opening tag starts at 3, so the content starts at 3+7+2=12
	 * and x is replaced. Both positions must be above zero, so a missing tag, or one at index 0,
	 * returns the input unchanged; a null input throws NullPointerException.
	 */
	public static String setAttribute(String xmlContent, String attributeName, String value) {
		int iStartPos = xmlContent.indexOf(Constant.TAG_S_START + attributeName + Constant.TAG_END);
		int iEndPos = xmlContent.indexOf(Constant.TAG_E_START + attributeName + Constant.TAG_END);
		if (iStartPos > 0 && iEndPos > 0) {
			return xmlContent.substring(0, iStartPos + attributeName.length() + 2) + value + xmlContent.substring(iEndPos, xmlContent.length());
		}
		return xmlContent;
	}

	/**
	 * Uses the same search as setAttribute and returns the text between the tags, or an empty
	 * string when either tag is missing or at index 0.
	 */
	protected static String getAttribute(String xmlContent, String attributeName) {
		int iStartPos = xmlContent.indexOf(Constant.TAG_S_START + attributeName + Constant.TAG_END);
		int iEndPos = xmlContent.indexOf(Constant.TAG_E_START + attributeName + Constant.TAG_END);
		if (iStartPos > 0 && iEndPos > 0) {
			return xmlContent.substring(iStartPos + attributeName.length() + 2, iEndPos);
		}
		return "";
	}

	/**
	 * Inserts prefix right after every opening tag that has a closing tag after it. Pairs are
	 * handled left to right, and each handled part is cut from the working copy. With tag t and
	 * prefix p, "<a><t>1</t><t>2</t></a>" becomes "<a><t>p1</t><t>p2</t></a>".
	 */
	protected static String prefix(String xmlContent, String tag, String prefix) {
		String tagStart = Constant.TAG_S_START + tag + Constant.TAG_END;
		String tagEnd = Constant.TAG_E_START + tag + Constant.TAG_END;
		int tagSLen = tagStart.length();
		int tagELen = tagEnd.length();
		StringBuilder xml = new StringBuilder(xmlContent);
		int start = xml.indexOf(tagStart);
		int end = xml.indexOf(tagEnd);
		if (end != -1 && end != -1) {
			StringBuilder result = new StringBuilder();
			// The loop stops when no opening tag is left or the next closing tag comes before it;
			// the rest is then appended unchanged.
			while (start >= 0 && end > start) {
				start += tagSLen;
				end += tagELen;
				result.append(xml.substring(0, start));
				result.append(prefix);
				result.append(xml.substring(start, end));
				xml.delete(0, end);
				start = xml.indexOf(tagStart);
				end = xml.indexOf(tagEnd);
			}
			result.append(xml);
			return result.toString();
		}
		return xmlContent;
	}

	/**
	 * Runs 50 stores one after another; the first exception is printed and cancels the remaining
	 * iterations.
	 */
	public void run() {
		long start = System.currentTimeMillis();
		try {
			for (int i = 0; i < 50; i++) {
				store();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends up to 10000 create requests with a 3-second pause after each; any exception from store
	 * ends main.
	 */
	public static void main(String[] args) throws Exception {
		for (int i = 0; i < 10000; i++) {
			store();
			Thread.sleep(3000);
		}

	}

	/**
	 * The request file is read again on every call, so an edit to it takes effect on the next
	 * call. The printed time covers reading, id insertion, proxy creation and the request.
	 */
	public static void store() throws Exception {
		long start = System.currentTimeMillis();
		String xml = readFile("clientproxyxml/ECM-CREATE-REQ.xml");
		String id=getUniqueID();
		// If readFile returns null, for example for an empty file, setAttribute throws
		// NullPointerException here.
		xml=setAttribute(xml, "EventID", id);

		// The factory's return value is discarded; the proxy comes from the static createProxy
		// call.
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy =ECMClientProxyFactory.createProxy();
				proxy.executeECMOperation(xml);
		System.out.println(Thread.currentThread().getName() + " costs:"
				+ (System.currentTimeMillis() - start) + "ms.");
	}
	public static void bigStore() throws Exception {
		String xml = readFile("bigStore.xml");
		String id=getUniqueID();
		xml=setAttribute(xml, "EventID", id);

		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy =ECMClientProxyFactory.createProxy();
				String rspxml = proxy.executeECMOperation(xml);
		 System.out.println("rspxml:"+rspxml);
	}
	public static void asynStore() throws Exception {
		String xml = readFile("clientproxyxml/ECM-CREATE-REQ.xml");
		String id=getUniqueID();
		xml=setAttribute(xml, "EventID", id);
		ECMClientProxy proxy =ECMClientProxyFactory.createProxy();
				// Returns without waiting for the response. Unlike store, it does not call
				// getFactory first; the anonymous Callback prints both messages when the proxy
				// invokes it.
				proxy.asynExecuteECMOperation(xml, new Callback() {
				public void invoke(String reqXml, String rspXml) {
				System.out.println("callback reqXml:"+reqXml);
				System.out.println("callback rspXml:"+rspXml);
				}
				});
	}
	public static void annotate() throws Exception {
		String xml = readFile("clientproxyxml/ECM-ANNOTATE-REQ.xml");
		String id=getUniqueID();
		xml=setAttribute(xml, "EventID", id);

		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy =ECMClientProxyFactory.createProxy();
				String rspxml = proxy.executeECMOperation(xml);
		 System.out.println("rspxml:"+rspxml);
	}
	
	public static void updateDoc() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-UPDDOC-REQ.xml");
		String id = getUniqueID();
		xml = setAttribute(xml, "EventID", id);

		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	public static void delDoc() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-DELDOC-REQ.xml");
		String id = getUniqueID();
		xml = setAttribute(xml, "EventID", id);

		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	public static void updateObj() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-UPDOBJ-REQ.xml");
		String id = getUniqueID();
		xml = setAttribute(xml, "EventID", id);

		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	public static void append() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-APPEND-REQ.xml");
		String id = getUniqueID();
		xml = setAttribute(xml, "EventID", id);

		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	public static void insert() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-INSERT-REQ.xml");
		String id = getUniqueID();
		xml = setAttribute(xml, "EventID", id);

		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	/**
	 * Query requests are sent exactly as stored in the file, with no EventID replacement.
	 */
	public static void query1() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-QUERY1-REQ.xml");
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:"+rspxml);
	}
	public static void exchangePage() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-EXCPAGE-REQ.xml");
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
				String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:"+rspxml);
	}

	/**
	 * Prints the response and one time that covers reading, proxy creation and the request
	 * together. MultiThreadTest runs this for any trade code other than create.
	 */
	public static void query2() throws IOException, ClientProxyException {
		long start = System.currentTimeMillis();
		String xml = readFile("clientproxyxml/ECM-QUERY2-REQ.xml");
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String rsp = proxy.executeECMOperation(xml);
		 System.out.println("rsp:"+rsp);
		System.out.println("single costs:" + (System.currentTimeMillis() - start)
				+ "ms");
	}

	public static void query3() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-QUERY3-REQ.xml");
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
				String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	public static void query4() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-QUERY4-REQ.xml");
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
				String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	public static void query5() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-QUERY5-REQ.xml");
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
				String rspxml = proxy.executeECMOperation(xml);
		System.out.println("rspxml:" + rspxml);
	}

	public static void query6() throws IOException, ClientProxyException {
		String xml = readFile("clientproxyxml/ECM-QUERY6-REQ.xml");
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
				String rspxml = proxy.executeECMOperation(xml);
		 System.out.println("rspxml:"+rspxml);
	}

}
