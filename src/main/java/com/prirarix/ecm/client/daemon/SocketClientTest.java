/*
 * Manual client that sends one request XML to a proxy on the local machine and prints the reply.
 * run reads a request template from a relative path and stamps a fresh EventId on it. It writes an
 * eight-digit, zero-padded length header and the UTF8 request bytes to localhost port 30003. It
 * then reads an eight-byte decimal length and exactly that many reply bytes.
 */
package com.prirarix.ecm.client.daemon;

import com.prirarix.ecm.client.test.AppTest;
import com.prirarix.ecm.client.utl.ClientProxyLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class SocketClientTest implements Runnable
{
	private static final Logger log = ClientProxyLogger.getLogger();
	private String docId = null;

	public static void main(String[] args) throws Exception
	{
		String docId = "20100113_03_00243022_00001";
		if(args != null && args.length > 0)
		{
			docId = args[0];
		}
		new SocketClientTest(docId).run();
	}

	public SocketClientTest(String docId)
	{
		this.docId = docId;
	}

	public void run()
	{
		long start = System.currentTimeMillis();
		try
		{
			String xml = readFile("clientproxyxml/ECM-CREATE-REQ-009.xml");
			String id = AppTest.getUniqueID();
			xml = AppTest.setAttribute(xml, "EventId", id);
			byte[] requestXml = xml.getBytes("UTF8");
			int length = requestXml.length;

			// The daemon must listen on this port (-p30003) and use an 8-digit header (-h8), since
			// MainThread defaults to 30000 and 4.
			Socket client = new Socket("localhost", 30003);

			OutputStream os = client.getOutputStream();
			DataInputStream is = new DataInputStream(client.getInputStream());

			os.write(encodeLength(length));
			os.write(requestXml);

			byte[] ret = new byte[8];
			// readFully blocks until all eight header bytes arrive, or throws EOFException if the
			// server closes first.
			is.readFully(ret);
			int rspLength = Integer.parseInt(new String(ret));

			ret = new byte[rspLength];
			is.readFully(ret);
			client.shutdownInput();
			client.shutdownOutput();
			client.close();

			System.out.println("rsp:" + new String(ret, "UTF8"));
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		log.info("costs:" + (System.currentTimeMillis() - start) + "ms.");
	}

	// Eight-byte header: decimal length left-padded with '0'
	private static byte[] encodeLength(int length)
	{
		byte[] consField =
		{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30 };

		byte[] headerLengthBytes = (String.valueOf(length)).getBytes();
		// Example: length 1234 copies its four digits into positions 4 to 7, giving "00001234". A
		// length with more than eight digits makes the offset negative, and arraycopy throws.
		System.arraycopy(headerLengthBytes, 0, consField, 8 - headerLengthBytes.length, headerLengthBytes.length);
		return consField;
	}

	private static String getQuery2RspDocId(String rsp)
	{
		int index = rsp.indexOf("<DocumentID>") + "<DocumentID>".length();
		int index1 = rsp.indexOf("</DocumentID>");
		return rsp.substring(index, index1);
	}

	private static String readFile(String FileName) throws IOException
	{
		File requestXmlFile = new File(FileName);
		FileInputStream fis = null;
		fis = new FileInputStream(requestXmlFile);
		if (fis == null)
		{
			System.out.println("No File");
			return null;
		}
		// The whole file is taken in one read sized by available(); if fewer bytes come back, null
		// is returned instead of retrying.
		int fileLen = fis.available();
		if (fileLen <= 0)
		{
			fis.close();
			System.out.print("No Content");
			return null;
		}
		byte[] buffer = new byte[fileLen];
		int readLen = fis.read(buffer);
		if (readLen != fileLen)
		{
			fis.close();
			System.out.print("File Read Error!");
			return null;
		}
		if (buffer == null)
		{
			System.out.print("File Read Error!");
			return null;
		}
		fis.close();
		// Decoded with the platform default charset, while run encodes the request as UTF8.
		return new String(buffer);
	}

	private static String[] docids = null;
}
