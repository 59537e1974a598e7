/*
 * Sends a map of objects through MQ as raw bytes packed into segments of at most segSize content
 * bytes, and get reassembles them. Every message is a four-digit zero-padded header length, an XML
 * IndexInfo header with BatchInfo and one File entry per piece (name, length, piece count,
 * offset), then the pieces' bytes in entry order. send fills a buffer file by file, splitting a
 * file that does not fit so its first piece fills the current segment and later pieces start fresh
 * ones, and rebuilds the header after every flush. get reads messages until BatchInfo.TotalFile
 * files are complete, carrying a split file's state from one message to the next.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.exception.NullElementException;
import com.nk.tool.jm.Property;
import com.nk.tool.xml.Dom4jDataElementImpl;
import com.nk.tool.xml.inf.DataElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MQSegmentNonBase64Sender extends ObjectNonBase64Sender {
	private MQSegmentNonBase64Sender() {
	}

	private static MQSegmentNonBase64Sender instance = new MQSegmentNonBase64Sender();

	public static MQSegmentNonBase64Sender getInstance() {
		return instance;
	}

	protected Map reConstructReply(byte[] bytes, boolean isPath) throws ClientProxyException {
		return null;
	}

	protected byte[] reConstructRequest(DataElement de, Map objectList, String messageId,
			boolean isPath) throws ClientProxyException {
		return null;
	}

	/**
	 * objectList values are file paths when isFilePath is set and byte arrays otherwise; every
	 * header's batch info is built from the full object count, not the count in that segment.
	 */
	public void send(DataElement de, int segSize, Map objectList, Property prop, boolean isFilePath)
			throws ClientProxyException {
		long begin = System.currentTimeMillis();
		DataElement batchInfo = MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
		DataElement header = new Dom4jDataElementImpl("IndexInfo");

		header.addElement(batchInfo);

		DataElement fileInfo = new Dom4jDataElementImpl("FileInfo");
		header.addElement(fileInfo);

		DataElement fileList = new Dom4jDataElementImpl("FileList");
		fileInfo.addElement(fileList);

		// copied is the number of bytes already placed in stream; everything from copied to the
		// end is free space.
		byte[] stream = new byte[segSize];
		int copied = 0;

		Iterator filenames = objectList.keySet().iterator();
		while (filenames.hasNext()) {
			String filename = (String) filenames.next();

			int fileLength = getStreamLength(filename, objectList, isFilePath);
			// The header length goes in 4 digits: before the widest element this file can add takes
			// the header past 9999 bytes, the objects copied so far go as a segment of their own.
			DataElement widest = createFileElement(filename, fileLength, fileLength, fileLength);
			// Any piece's length, piece count and offset are at most fileLength, so writing
			// fileLength into all three bounds the element's width; the copied > 0 test keeps an
			// empty segment from being sent.
			if (copied > 0 && ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + header + widest).getBytes().length > 9999) {
				send(header, stream, copied, prop);

				batchInfo = MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
				header = new Dom4jDataElementImpl("IndexInfo");

				header.addElement(batchInfo);

				fileInfo = new Dom4jDataElementImpl("FileInfo");
				header.addElement(fileInfo);

				fileList = new Dom4jDataElementImpl("FileList");
				fileInfo.addElement(fileList);

				stream = new byte[segSize];
				copied = 0;
			}
			// The file is split. Example: segSize 100, copied 30, fileLength 250: the first piece
			// takes the free 70 bytes and 180 remain, so totalPack = 1 + 1 + 1 = 3, with pieces of
			// 70, 100 and 80 bytes at offsets 0, 70 and 170.
			if (fileLength > stream.length - copied) {
				int length = stream.length - copied;
				int offset = 0;
				int totalPack = 1 + (fileLength - length) / segSize
						+ (((fileLength - length) % segSize == 0) ? 0 : 1);
				DataElement fileEle = createFileElement(filename, length, totalPack, offset);

				fileList.addElement(fileEle);

				byte[] bytes = getBytes(filename, objectList, isFilePath, offset, length);
				System.arraycopy(bytes, 0, stream, copied, bytes.length);
				copied += bytes.length;

				// The buffer is now full, so the whole segSize is sent.
				send(header, stream, stream.length, prop);

				batchInfo = MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
				header = new Dom4jDataElementImpl("IndexInfo");

				header.addElement(batchInfo);

				fileInfo = new Dom4jDataElementImpl("FileInfo");
				header.addElement(fileInfo);

				fileList = new Dom4jDataElementImpl("FileList");
				fileInfo.addElement(fileList);

				stream = new byte[segSize];
				copied = 0;
				offset = length;

				// Each pass starts on an empty buffer, so length is segSize. A remainder smaller
				// than a segment stays in the buffer unsent so following files can share it; a
				// larger one is sent and the loop continues; an exact fit is sent and leaves an
				// empty buffer.
				while (true) {
					length = stream.length - copied;
					int lengthNotWrite = fileLength - offset;
					bytes = getBytes(filename, objectList, isFilePath, offset,
							(lengthNotWrite < length) ? lengthNotWrite : length);

					if (fileLength - offset < length) {
						DataElement fileEleN = createFileElement(filename,
								(lengthNotWrite < length) ? lengthNotWrite : length, totalPack,
								offset);

						fileList.addElement(fileEleN);

						System.arraycopy(bytes, 0, stream, copied, bytes.length);
						copied += bytes.length;
						break;
					} else if (fileLength - offset > length) {
						DataElement fileEleN = createFileElement(filename, length, totalPack,
								offset);

						fileList.addElement(fileEleN);

						System.arraycopy(bytes, 0, stream, copied, bytes.length);
						send(header, stream, stream.length, prop);

						// offset advances by the piece just sent; in the example it goes from 70
						// to 170, and the next pass takes the 80-byte case.
						offset += bytes.length;

						batchInfo = MQObjectNonBase64Sender
								.constructBatchInfo(de, objectList.size());
						header = new Dom4jDataElementImpl("IndexInfo");

						header.addElement(batchInfo);

						fileInfo = new Dom4jDataElementImpl("FileInfo");
						header.addElement(fileInfo);

						fileList = new Dom4jDataElementImpl("FileList");
						fileInfo.addElement(fileList);

						stream = new byte[segSize];
						copied = 0;

						continue;
					} else if (fileLength - offset == length) {
						DataElement fileEleN = createFileElement(filename, length, totalPack,
								offset);

						fileList.addElement(fileEleN);

						System.arraycopy(bytes, 0, stream, copied, bytes.length);
						send(header, stream, stream.length, prop);

						batchInfo = MQObjectNonBase64Sender
								.constructBatchInfo(de, objectList.size());
						header = new Dom4jDataElementImpl("IndexInfo");

						header.addElement(batchInfo);

						fileInfo = new Dom4jDataElementImpl("FileInfo");
						header.addElement(fileInfo);

						fileList = new Dom4jDataElementImpl("FileList");
						fileInfo.addElement(fileList);

						stream = new byte[segSize];
						copied = 0;
						break;
					}
				}
			} else {
				// A file that fits the free space is one piece with TotalPack 1 and offset 0.
				DataElement fileEle = createFileElement(filename, fileLength, 1, 0);

				fileList.addElement(fileEle);

				byte[] bytes = getAllBytes(filename, objectList, isFilePath);
				System.arraycopy(bytes, 0, stream, copied, bytes.length);
				copied += bytes.length;
			}

			// A buffer filled exactly is sent at once so the next file starts on an empty segment.
			if (copied == stream.length) {
				send(header, stream, stream.length, prop);

				batchInfo = MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
				header = new Dom4jDataElementImpl("IndexInfo");

				header.addElement(batchInfo);

				fileInfo = new Dom4jDataElementImpl("FileInfo");
				header.addElement(fileInfo);

				fileList = new Dom4jDataElementImpl("FileList");
				fileInfo.addElement(fileList);

				stream = new byte[segSize];
				copied = 0;
			}
		}

		try {
			// The last segment is trimmed to copied bytes, because get moves to the next message
			// only when its read offset reaches the exact end of the current one.
			if (fileList.getElements().size() > 0) {
				if (copied > 0) {
					byte[] stream1 = new byte[copied];
					System.arraycopy(stream, 0, stream1, 0, copied);
					send(header, stream1, stream1.length, prop);
				} else {
					send(header, stream, stream.length, prop);
				}
			}
		} catch (NullElementException e) {
		}

		ClientProxyLogger.getLogger().fatal(
				"Send object message(Non base64) costs:" + (System.currentTimeMillis() - begin)
						+ "ms!");
	}

	/**
	 * Frames one message. The header length is written as ASCII digits right-aligned over "0000",
	 * so 345 becomes "0345"; only the first realLength bytes of stream are appended after the
	 * header.
	 */
	private void send(DataElement header, byte[] stream, int realLength, Property prop)
			throws ClientProxyException {
		StringBuffer sbHeader = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbHeader.append(header.toString());

		byte[] headerBytes = sbHeader.toString().getBytes();
		int headerLength = headerBytes.length;

		int byteLength = 4 + headerLength + realLength;
		byte[] bytes = new byte[byteLength];

		byte[] consField = { '0', '0', '0', '0' };
		byte[] headerLengthBytes = String.valueOf(headerLength).getBytes();

		System.arraycopy(headerLengthBytes, 0, consField, 4 - headerLengthBytes.length,
				headerLengthBytes.length);
		System.arraycopy(consField, 0, bytes, 0, consField.length);
		System.arraycopy(headerBytes, 0, bytes, 4, headerLength);
		System.arraycopy(stream, 0, bytes, 4 + headerLength, realLength);

		System.out.println("header:" + sbHeader.toString());

		// Delivery is left to the inherited send(byte[], Property).
		send(bytes, prop);
	}

	/**
	 * For a path entry the size is read from the file on disk and cast to int.
	 */
	private int getStreamLength(String filename, Map objectList, boolean isFilePath) {
		int streamLength = 0;

		if (isFilePath) {
			String path = (String) objectList.get(filename);
			File file = new File(path);
			streamLength = (int) file.length();
		} else {
			byte[] stream = (byte[]) objectList.get(filename);
			streamLength = stream.length;
		}

		return streamLength;
	}

	private byte[] getAllBytes(String filename, Map objectList, boolean isFilePath)
			throws ClientProxyException {
		Object obj = objectList.get(filename);

		if (isFilePath) {
			File file = new File((String) obj);
			return MQObjectNonBase64Sender.getFileBytes(file);
		} else {
			return (byte[]) obj;
		}
	}

	/**
	 * Returns length bytes starting at begin, read from the file after a seek or copied out of the
	 * byte array.
	 */
	private byte[] getBytes(String filename, Map objectList, boolean isFilePath,
			int begin, int length) throws ClientProxyException {
		byte[] bytes = new byte[length];
		Object obj = objectList.get(filename);

		if (isFilePath) {
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(new File((String) obj), "r");
				file.seek(begin);
				file.read(bytes);
			} catch (FileNotFoundException e) {
				throw new ClientProxyException(e.getLocalizedMessage());
			} catch (IOException e) {
				throw new ClientProxyException(e.getLocalizedMessage());
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						throw new ClientProxyException(e.getLocalizedMessage());
					}
				}

			}
		} else {
			byte[] src = (byte[]) obj;
			System.arraycopy(src, begin, bytes, 0, length);
		}

		return bytes;
	}

	/**
	 * Builds File with Name, Length, TotalPack and a PackInfo holding Offset, the structure get
	 * reads back.
	 */
	private DataElement createFileElement(String filename, int length, int totalPack, int offset) {
		DataElement file = new Dom4jDataElementImpl("File");
		DataElement name = new Dom4jDataElementImpl("Name");
		name.setValue(filename);
		file.addElement(name);
		DataElement lengthE = new Dom4jDataElementImpl("Length");
		lengthE.setValue(String.valueOf(length));
		file.addElement(lengthE);
		DataElement totalpackE = new Dom4jDataElementImpl("TotalPack");
		totalpackE.setValue(String.valueOf(totalPack));
		file.addElement(totalpackE);
		DataElement packInfo = new Dom4jDataElementImpl("PackInfo");
		file.addElement(packInfo);
		DataElement offsetE = new Dom4jDataElementImpl("Offset");
		offsetE.setValue(String.valueOf(offset));
		packInfo.addElement(offsetE);
		return file;
	}
	
	/**
	 * Returns each name mapped to the written file path or to the assembled bytes. Pack count,
	 * piece buffer and read offset live outside the loops because the pieces of one split file
	 * arrive in several messages.
	 */
	public Map get(Property prop, boolean isFilePath)
			throws ClientProxyException {
		long begin = System.currentTimeMillis();
		Map resultMap = new HashMap();
		
		// 按配置清空对象存放目录
		if (SystemConfig.deleteFileDir.equalsIgnoreCase("true")) {
			File folder = new File(SystemConfig.objectPath);
			// Emptying happens before the first message is read; false keeps the directory itself.
			MQObjectNonBase64Sender.deleteFolder(folder, false);
		}
		
		byte[] first = getBytes(prop);

		byte[] headerLengthB = new byte[4];
		System.arraycopy(first, 0, headerLengthB, 0, 4);
		// bytesOffset is where the first entry's bytes start; it moves past each entry's Length as
		// entries are consumed.
		int bytesOffset = 4 + Integer.parseInt(new String(headerLengthB));
		DataElement header = getHeader(first);
		
		int totalFile = header.getElement("BatchInfo.TotalFile").getIntValue();
		int doFile = 0;
		RandomAccessFile raf = null;
		int totalPack = 0;
		int fileOffset = 0;
		int pack = 0;
		// 分包文件的各包分布在多条消息中，需跨消息累积
		byte[] bytes = null;
		while(doFile < totalFile){
			List<DataElement> files = header.getElement("FileInfo.FileList").getElements();
			
			for (DataElement file : files){
				String filename = file.getElement("Name").getStringValue();
				int length = file.getElement("Length").getIntValue();
				totalPack = file.getElement("TotalPack").getIntValue();
				
				// The whole file lies in this message.
				if(totalPack == 1){
					if (isFilePath) {
						String filepath = SystemConfig.objectPath + "/" + filename;
						try{
							checkInObjectPath(filepath);
							// Opening an existing file keeps its content, so setLength(0)
							// truncates it before the new bytes go in.
							raf = new RandomAccessFile(new File(filepath), "rws");
							raf.setLength(0);
							raf.write(first, bytesOffset, length);
							raf.close();
							
							resultMap.put(filename, filepath);
						}catch(Exception e){
							e.printStackTrace();
							try { if (raf != null) raf.close(); } catch (IOException e1) { }
							throw new ClientProxyException(e.getLocalizedMessage());
						}
					} else {
						byte[] filebytes = new byte[length];
						System.arraycopy(first, bytesOffset, filebytes, 0, length);
						resultMap.put(filename, filebytes);
					}
					bytesOffset += length;
					++doFile;
				}else if(totalPack > 1){
					// pack counts the pieces taken for the current split file; only the first
					// piece truncates the file, and each piece is written at its Offset.
					fileOffset = file.getElement("PackInfo").getElement("Offset").getIntValue();
					++pack;
					if (isFilePath) {
						try{
							String filepath = SystemConfig.objectPath + "/" + filename;
							checkInObjectPath(filepath);
							raf = new RandomAccessFile(new File(filepath), "rws");
							if (pack == 1) {
								raf.setLength(0);
							}
							raf.seek(fileOffset);
							raf.write(first, bytesOffset, length);
							raf.close();

							bytesOffset += length;
							
							if(pack == totalPack){
								resultMap.put(filename, filepath);
								totalPack = 0;
								pack = 0;
								++doFile;
							}
						}catch(Exception e){
							e.printStackTrace();
							try { if (raf != null) raf.close(); } catch (IOException e1) { }
							throw new ClientProxyException(e.getLocalizedMessage());
						}
					}else{
						// In memory the pieces are appended in arrival order and Offset is not
						// used, so they must arrive in order; each append copies the collected
						// bytes into a larger array.
						if(bytes == null)	bytes = new byte[length];
						else{
							byte[] temp = bytes;
							bytes = new byte[bytes.length + length];
							// 拷贝整文件字节数组
							System.arraycopy(temp, 0, bytes, 0, temp.length);
						}
						System.arraycopy(first, bytesOffset, bytes, bytes.length - length, length);
						bytesOffset += length;
						
						// On the last piece the file is complete and the shared counters reset for
						// the next split file.
						if(pack == totalPack){
							resultMap.put(filename, bytes);
							bytes = null;
							totalPack = 0;
							pack = 0;
							++doFile;
						}
					}
				}
				
				// Once the message is used up and files remain, the next message and its header
				// replace the current ones; when this happens after the last entry, the new
				// entries are taken up on the next pass of the while loop.
				if(bytesOffset == first.length && doFile < totalFile){
					first = getBytes(prop);
					header = getHeader(first);
					headerLengthB = new byte[4];
					System.arraycopy(first, 0, headerLengthB, 0, 4);
					bytesOffset = 4 + Integer.parseInt(new String(headerLengthB));
				}
			}
		}

		ClientProxyLogger.getLogger().fatal(
				"Get object message(Non base64) costs:" + (System.currentTimeMillis() - begin)
						+ "ms!");
		
		return resultMap;
	}
	
	/**
	 * The canonical path must lie under the object directory followed by a separator, otherwise
	 * IOException is thrown.
	 */
	private static void checkInObjectPath(String path) throws IOException {
		String base = new File(SystemConfig.objectPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!new File(path).getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid object file name: " + path);
		}
	}

	/**
	 * Reads the four-digit length prefix and parses that many following bytes as the XML header,
	 * wrapping a parse failure in ClientProxyException.
	 */
	private DataElement getHeader(byte[] bytes) throws ClientProxyException{
		byte[] headerLengthB = new byte[4];
		System.arraycopy(bytes, 0, headerLengthB, 0, 4);
		int headerLength = Integer.parseInt(new String(headerLengthB));
		
		byte[] headerB = new byte[headerLength];
		System.arraycopy(bytes, 4, headerB, 0, headerLength);
		String header = new String(headerB);
		DataElement headerE = null;
		try {
			headerE = XmlManager.parse(header);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new ClientProxyException(e.getLocalizedMessage());
		}
		
		return headerE;
	}
}
