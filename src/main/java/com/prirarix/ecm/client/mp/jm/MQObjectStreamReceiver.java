/*
 * Reads one MQ message into memory on construction and splits it: the first four bytes give the
 * header length as ASCII decimal digits, the XML header follows, and the contents of the listed
 * files follow back to back in header order. receive then writes each listed file into
 * SystemConfig.objectPath, relying on the header and content offset the constructor has already
 * parsed.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.jm.mq.JMQProperty;
import com.nk.tool.jm.mq.MQProcessor;
import com.nk.tool.xml.inf.DataElement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class MQObjectStreamReceiver {
	private byte[] bytes = null;

	private DataElement header = null;

	private int streamBegin = 0;

	public MQObjectStreamReceiver(JMQProperty mqProp)
			throws XmlException {
		MQProcessor mqProcessor = new MQProcessor();

		bytes = mqProcessor.receiveBytes(mqProp, false);
		resolveHeader();
	}

	private void resolveHeader() throws XmlException {
		byte[] headerLengthBytes = new byte[4];
		System.arraycopy(bytes, 0, headerLengthBytes, 0, 4);
		// For example "0123" means a 123-byte header, so content starts at byte 127; non-digit
		// bytes make parseInt throw NumberFormatException.
		int headerLength = Integer.parseInt(new String(headerLengthBytes));

		byte[] headerBytes = new byte[headerLength];
		System.arraycopy(bytes, 4, headerBytes, 0, headerLength);
		String headerStr = new String(headerBytes);

		header = XmlManager.parse(headerStr);
		streamBegin = 4 + headerLength;
	}

	public void receive() throws IOException {
		List<DataElement> files = header.getElements("IndexInfo.FileInfo.FileList");
		// 流偏移量
		int index = streamBegin;
		for (DataElement file : files) {
			String filename = file.getElement("name").getStringValue();
			int length = file.getElement("length").getIntValue();
			byte[] stream = new byte[length];
			// Each entry's bytes are taken from the running offset, which advances by that entry's
			// length once the file is written.
			System.arraycopy(bytes, index, stream, 0, length);

			OutputStream os = null;
			try {
				String filepath = SystemConfig.objectPath + "/" + filename;
				// Rejects a name whose canonical path leaves the object directory, before any file
				// is opened.
				checkInObjectPath(filepath);
				os = new BufferedOutputStream(new FileOutputStream(filepath));
				os.write(stream);
				os.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			index += length;
		}
	}

	private static void checkInObjectPath(String path) throws IOException {
		String base = new File(SystemConfig.objectPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!new File(path).getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid object file name: " + path);
		}
	}
}
