/*
 * Builds and parses a binary MQ message that carries objects without Base64: four ASCII digits
 * giving the XML header's byte length, left-padded with '0', then that header, then each object's
 * raw bytes back to back. The IndexInfo header lists every object's Name and Length in the order
 * the bytes follow, so the reader slices the body by running offsets, not delimiters. Objects are
 * given as file paths or byte arrays, chosen by the isPath flag. A single instance is shared
 * through getInstance.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.xml.Dom4jDataElementImpl;
import com.nk.tool.xml.inf.DataElement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MQObjectNonBase64Sender extends ObjectNonBase64Sender {
	
	private MQObjectNonBase64Sender() {
	}

	/**
	 * Eagerly created and exposed through getInstance; the private constructor blocks other
	 * instances.
	 */
	private static MQObjectNonBase64Sender instance = new MQObjectNonBase64Sender();

	public static MQObjectNonBase64Sender getInstance() {
		return instance;
	}
	
	/**
	 * Sizes the whole message first from the header length plus getTotalFileLength, then copies
	 * header and objects into one array. constructHeader and the copy loop both walk
	 * objectList.keySet(), so the map must keep the same contents and iteration order between
	 * them, or the listed lengths will not match the bytes.
	 */
	protected byte[] reConstructRequest(DataElement de, Map objectList, String messageId, boolean isPath)
	throws ClientProxyException {
		long start  = System.currentTimeMillis();
		DataElement header = constructHeader(de, objectList, isPath);
		StringBuffer sbHeader = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbHeader.append(header.toString());
		// getBytes uses the platform default charset, so the prefix counts bytes in that encoding,
		// whatever encoding the declaration names.
		byte[] headerBytes = sbHeader.toString().getBytes();
		int headerLength = headerBytes.length;
		long totalFilesLength = getTotalFileLength(objectList, isPath);
		// The cast to int assumes the whole message fits in an int; e.g. a 300-byte header and
		// objects of 1000 and 200 bytes give 4+300+1200 = 1504.
		int byteLength = 4+headerLength+(int)totalFilesLength;
		byte[] bytes = new byte[byteLength];
		//fill the head 4 bytes
		byte[] consField = new byte[4];
		// 48 is the character '0', so unused leading positions read as zeros.
		for(int i = 0; i < consField.length; i ++) {
			consField[i] = 48;
		}
		byte[] headerLengthBytes = String.valueOf(headerLength).getBytes();
		// Right-aligns the decimal length: 512 becomes "0512". A header over 9999 bytes has a
		// length string longer than 4, giving a negative offset and an exception from arraycopy.
		System.arraycopy(headerLengthBytes, 0, consField, 4 - headerLengthBytes.length, headerLengthBytes.length);
		System.arraycopy(consField, 0, bytes, 0, consField.length);
		
		//fill the bytes of file header
		System.arraycopy(headerBytes, 0, bytes, 4, headerLength);
		
		//fill the byte of stream
		Iterator iterator = objectList.keySet().iterator();
		// Objects start right after prefix and header; each copy advances streamBegin by that
		// object's length.
		int streamBegin = 4+headerLength;
		while(iterator.hasNext()) {
			int streamLength = 0;
			if(isPath) {
				String path = (String)objectList.get(iterator.next());
				File file = new File(path);
				byte[] stream = getFileBytes(file);
				// streamLength comes from file.length() again, so the file must not change size
				// between sizing and reading.
				streamLength = (int)file.length();
				System.arraycopy(stream, 0, bytes, streamBegin, streamLength);
			} else {
				byte[] stream = (byte[])objectList.get(iterator.next());
				streamLength = stream.length;
				System.arraycopy(stream, 0, bytes, streamBegin, streamLength);
			}
			streamBegin += streamLength;
		}
	ClientProxyLogger.getLogger().fatal("Construction of object message(Non base64) costs "+(System.currentTimeMillis()-start)+"ms!");
		return bytes;
	}

	/**
	 * Reverses reConstructRequest: reads the prefix, parses the header, then cuts each listed
	 * object from the body in header order. With isFilePath each object is written under
	 * SystemConfig.objectPath and the map holds that path; otherwise the map holds the bytes.
	 * Entries are keyed by name, so a repeated name keeps the last one.
	 */
	protected Map reConstructReply(byte[] bytes,boolean isFilePath) throws ClientProxyException {
		long start = System.currentTimeMillis();
		Map objMap = new HashMap();
		// When deleteFileDir is "true" in any case, everything inside objectPath is removed first
		// while the folder itself stays.
		if(SystemConfig.deleteFileDir.equalsIgnoreCase("true")) {
			//delete the directory of SystemConfig.objectPath
			File folder = new File(SystemConfig.objectPath);
			deleteFolder(folder, false);
		}
		
		byte[] headerLengthBytes = new byte[4];
		System.arraycopy(bytes, 0, headerLengthBytes, 0, 4);
		// trim drops only whitespace, and a zero-padded prefix such as "0512" still parses to 512;
		// a non-numeric prefix throws NumberFormatException, which is not caught here.
		int headerLength = Integer.parseInt(new String(headerLengthBytes).trim());
		byte[] headerBytes = new byte[headerLength];
		System.arraycopy(bytes, 4, headerBytes,0, headerLength);
		String headerStr = new String(headerBytes);
		DataElement header = null;
		try {
			header = XmlManager.parse(headerStr);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new ClientProxyException(e.getLocalizedMessage());
		}
		int streamBegin = 4+headerLength;
		List<DataElement> files = header.getElements("FileInfo.FileList");
		// index is the running offset, so each Length decides where the next object begins; e.g.
		// lengths 100 and 50 after a 304-byte prefix plus header put the second object at 404.
		int index = streamBegin;
		for(DataElement file : files) {
			String filename = file.getElement("Name").getStringValue();
			int length = file.getElement("Length").getIntValue();
			byte[] stream = new byte[length];
			System.arraycopy(bytes, index, stream, 0, length);
			if(isFilePath) {
				// objectPath is joined by plain concatenation, so it must end with a separator.
				String filePath = SystemConfig.objectPath+filename;
				try {
					// Rejects any name whose canonical path leaves objectPath, such as one
					// containing "../", before anything is written.
					if(!isInsideFolder(new File(SystemConfig.objectPath).getAbsoluteFile(), new File(filePath))) {
						throw new ClientProxyException("Invalid file name: " + filename);
					}
				} catch (IOException e) {
					throw new ClientProxyException(e.getLocalizedMessage());
				}
				write(stream, filePath);
				objMap.put(filename, filePath);
			} else {
				objMap.put(filename, stream);
			}
			index+=length;
		}
ClientProxyLogger.getLogger().fatal("Resolve of object response message(Non base64) costs:"+(System.currentTimeMillis()-start)+"ms!");
		return objMap;
	}
	
	/**
	 * Compares canonical paths, which resolve "." and "..". The separator appended to base stops a
	 * sibling such as objX from passing as inside obj.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Creates or overwrites the file at path; a failure on close is only printed, not rethrown.
	 */
	protected static void write(byte[] bytes, String path) throws ClientProxyException {
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(path));
			os.write(bytes);
			os.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ClientProxyException(e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ClientProxyException(e.getLocalizedMessage());
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The array is sized from file.length(), so the file must fit in an int.
	 */
	protected static byte[] getFileBytes(File file) throws ClientProxyException {
		byte[] bytes = new byte[(int)file.length()];
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			is.read(bytes);
		} catch (FileNotFoundException e) {
			throw new ClientProxyException(e.getLocalizedMessage());
		} catch(IOException e) {
			throw new ClientProxyException(e.getLocalizedMessage());
		} finally {
			try {
				if(is != null) {
					is.close();
				}
				
			} catch (IOException e) {
				throw new ClientProxyException(e.getLocalizedMessage());
			}
		}
		return bytes;
	}
	
	/**
	 * Sums object sizes the same way constructHeader measures each one; File.length gives 0 for a
	 * missing path.
	 */
	protected static long getTotalFileLength(Map objectList, boolean isPath) {
		long totalLength = 0;
		Collection values = objectList.values();
		for(Object value : values) {
			long length = 0;
			if(isPath) {
				String path = (String)value;
				length = new File(path).length();
			} else {
				byte[] bytes = (byte[])value;
				length = bytes.length;
			}
			totalLength += length;
		}
		return totalLength;
	}
	
	/**
	 * Produces IndexInfo holding BatchInfo, a FileInfo/FileList with one File (Name, Length) per
	 * map key, and an empty SegmentInfo. Each Length is a decimal string that must equal the bytes
	 * later copied for the same key.
	 */
	private  DataElement constructHeader(DataElement de, Map objectList, boolean isPath) {
		//always IndexInfo
		DataElement header = new Dom4jDataElementImpl("IndexInfo");
//		get batchinfo->totalfile = objectList.size()
		DataElement batchInfo = constructBatchInfo(de, objectList.size());
		DataElement fileInfo = new Dom4jDataElementImpl("FileInfo");
		DataElement fileList = new Dom4jDataElementImpl("FileList");
		fileInfo.addElement(fileList);
		Iterator iterator = objectList.keySet().iterator();
		while(iterator.hasNext()) {
			DataElement file = new Dom4jDataElementImpl("File");
			
			String filename = (String)iterator.next();
			DataElement name = new Dom4jDataElementImpl("Name");
			name.setValue(filename);
			long length = 0;
		    if(isPath) {
		    	String path = (String)objectList.get(filename);
		    	length = new File(path).length();
		    } else {
		    	byte[] bytes = (byte[])objectList.get(filename);
		    	length = bytes.length;
		    }
			DataElement lengthEle = new Dom4jDataElementImpl("Length");
			lengthEle.setValue(String.valueOf(length));
			file.addElement(name);
			file.addElement(lengthEle);
			fileList.addElement(file);
		}
		
		//construct segmentInfo
		//always empty
		header.addElement(batchInfo);
		header.addElement(fileInfo);
		header.addElement(new Dom4jDataElementImpl("SegmentInfo"));
		return header;	
	}
	
	//common setting for batchinfo except for total file number that differs
	//from each batchinfo.
	protected static DataElement constructBatchInfo(DataElement de, long fileSize) {
		// Copies EventID and RequestLevel from the template's common request section, and sets
		// TotalFile to the count passed in.
		DataElement deTmp  = de.getElement(XMLPath.COMMON_REQ_FULL);
		String eventId = deTmp.getElement(XMLPath.EVENT_ID).getStringValue();
		String requestLevel = deTmp.getElement(XMLPath.REQUEST_LEVEL).getStringValue();
		DataElement batchinfo = new Dom4jDataElementImpl("BatchInfo");
		DataElement eventIdEle = new Dom4jDataElementImpl("EventID");
		eventIdEle.setValue(eventId);
		DataElement requestLevelEle = new Dom4jDataElementImpl("RequestLevel");
		requestLevelEle.setValue(requestLevel);
		DataElement totalFile = new Dom4jDataElementImpl("TotalFile");
		totalFile.setValue(String.valueOf(fileSize));
		
		batchinfo.addElement(eventIdEle);
		batchinfo.addElement(requestLevelEle);
		batchinfo.addElement(totalFile);
		
		return batchinfo;
	}
	
	/**
	 * Deletes folder contents recursively, stopping at the first file or subfolder that cannot be
	 * removed. The top call passes notTopFolder false so that folder is kept, while nested calls
	 * pass true so each emptied subfolder is removed too. listFiles returns null for a missing
	 * path or a non-directory, which counts as success.
	 */
	protected static boolean deleteFolder(File delFolder, boolean notTopFolder) {
		boolean hasDeleted = true;
		File[] allFiles = delFolder.listFiles();
		// missing folder: nothing to delete
		if (allFiles == null) {
			return hasDeleted;
		}
		for (int i = 0; i < allFiles.length && hasDeleted; i++) {
			if (allFiles[i].isDirectory()) {
				hasDeleted = deleteFolder(allFiles[i], true);// delete the subdirectory
			} else if (allFiles[i].isFile()) {
				try {
					if (!allFiles[i].delete())
						hasDeleted = false;

				} catch (Exception e) {
					hasDeleted = false;
				} // end of catch
			}// end of delete file
		}
		if (hasDeleted && notTopFolder) { // if it is the top folder, not delete it
			delFolder.delete();// delete the now empty folder itself
		}
		return hasDeleted;
	}
}
