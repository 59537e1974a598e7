/*
 * Splits a map of named objects, given as local file paths or as byte arrays, into Base64-encoded
 * XML messages and reassembles such messages on receipt. send packs whole objects into the current
 * IndexInfo/FileInfo/FileList message while they fit into segSize raw bytes. An object that does
 * not fit is cut into packs, each carrying its name, length, total pack count and offset. Each
 * message goes out through the private send, which adds an XML declaration. get keeps reading
 * messages until BatchInfo.TotalFile objects are complete, either writing packs into files under
 * SystemConfig.objectPath or collecting them in memory.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.code.base64.Base64Code;
import com.nk.tool.exception.NullElementException;
import com.nk.tool.jm.Property;
import com.nk.tool.xml.Dom4jDataElementImpl;
import com.nk.tool.xml.inf.DataElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MQSegmentSender extends ObjectSender{
	
	private List temp=new ArrayList();

	private MQSegmentSender(){
		
	}
	private static MQSegmentSender instance=new MQSegmentSender();
	/**
	 * Returns the single instance created eagerly by the private constructor, so every caller
	 * shares it.
	 */
	public static MQSegmentSender getInstance(){
		return instance;
	}


	/* (non-Javadoc)
	 * @see com.prirarix.ecm.client.mp.jm.ObjectSender#reConstructReply(java.lang.String, boolean)
	 */
	@Override
	protected Map reConstructReply(String bytes, boolean isPath)
			throws ClientProxyException {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.prirarix.ecm.client.mp.jm.ObjectSender#reConstructRequest(com.nk.tool.xml.inf.DataElement, java.util.Map, java.lang.String, boolean)
	 */
	@Override
	protected String reConstructRequest(DataElement de, Map objectList,
			String messageId, boolean isPath) throws ClientProxyException {
		return null;
	}

	/**
	 * segSize bounds the raw, pre-Base64 byte count per message, and copied tracks how much of the
	 * current message is used. Every message, including ones opened mid-file, repeats the batch
	 * info, so the receiver can read TotalFile from whichever message arrives first.
	 */
	public  void send(DataElement de,int segSize, Map objectList, Property prop,
			boolean isFilePath) throws ClientProxyException {
		long start=System.currentTimeMillis();
		DataElement batchInfo=MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
		DataElement header=new Dom4jDataElementImpl("IndexInfo");
		header.addElement(batchInfo);
		DataElement fileInfo=new Dom4jDataElementImpl("FileInfo");
		header.addElement(fileInfo);
		DataElement fileList=new Dom4jDataElementImpl("FileList");
		fileInfo.addElement(fileList);
		byte[] bytes=null;
		int copied=0;
		Iterator filenames=objectList.keySet().iterator();
		while(filenames.hasNext()){
			String filename=(String)filenames.next();
			// For paths this is the file size on disk, and a missing file gives 0; for byte arrays
			// it is the array length.
			int fileLength=getStreamLength(filename,objectList, isFilePath);
			int totalPack=1;
			int offset=0;
			int lengthNotWrite=0;
			
			// file does not fit into the rest of the current segment: split it into packs
			if(fileLength>(segSize-copied)){
				//first pack fills the current segment
				int length1=segSize-copied;
				// This counts the first pack plus the ceiling of the remainder over segSize.
				// Example: segSize=100, copied=30, fileLength=250 gives length1=70 and a remainder
				// of 180, so totalPack=1+1+1=3.
				totalPack+=(fileLength-length1)/segSize+((fileLength-length1)%segSize==0?0:1);
				bytes=getBytes(filename,objectList, isFilePath,offset, length1);
				String content=Base64Code.getInstance().encode2String(bytes);
				DataElement fileEle=createFileElement(filename, length1, totalPack, offset, content);
				fileList.addElement(fileEle);
				copied+=bytes.length;
				// The current message is now exactly full, so it is sent before a fresh one is
				// started.
				send(header, prop);
				
				//following packs
				batchInfo=MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
				header=new Dom4jDataElementImpl("IndexInfo");
				header.addElement(batchInfo);
				fileInfo=new Dom4jDataElementImpl("FileInfo");
				header.addElement(fileInfo);
				fileList=new Dom4jDataElementImpl("FileList");
				fileInfo.addElement(fileList);
				copied=0;
				// Later packs start right after the bytes already sent. In the example they start
				// at offset 70 in a fresh message with copied=0.
				offset=length1;
				int length=length1;
				while(true){
					length=segSize-copied;
					lengthNotWrite=fileLength-offset;
					// Each read takes the smaller of the bytes left in the file and the space left
					// in the message. Continuing the example: 100 bytes at offset 70, then 80
					// bytes at offset 170.
					bytes=getBytes(filename,objectList, isFilePath,offset, (lengthNotWrite<length)?lengthNotWrite:length);
					content=Base64Code.getInstance().encode2String(bytes);
					//last pack, smaller than a segment: keep it for the next message
					if((fileLength-offset)<length){
						DataElement fileEleN=createFileElement(filename, (lengthNotWrite<length)?lengthNotWrite:length, totalPack, offset, content);
						fileList.addElement(fileEleN);
						copied+=bytes.length;
						break;
					}
					//full segment: send it and create a new message
					else if((fileLength-offset)>length){
						DataElement fileEleN=createFileElement(filename, length, totalPack, offset, content);
						fileList.addElement(fileEleN);
						send(header, prop);
						offset+=bytes.length;
						batchInfo=MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
						header=new Dom4jDataElementImpl("IndexInfo");
						header.addElement(batchInfo);
						fileInfo=new Dom4jDataElementImpl("FileInfo");
						header.addElement(fileInfo);
						fileList=new Dom4jDataElementImpl("FileList");
						fileInfo.addElement(fileList);
						copied=0;
					}
					else if((fileLength-offset)==length){
						DataElement fileEleN=createFileElement(filename, length, totalPack, offset, content);
						fileList.addElement(fileEleN);
						send(header, prop);
						
						batchInfo=MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
						header=new Dom4jDataElementImpl("IndexInfo");
						header.addElement(batchInfo);
						fileInfo=new Dom4jDataElementImpl("FileInfo");
						header.addElement(fileInfo);
						fileList=new Dom4jDataElementImpl("FileList");
						fileInfo.addElement(fileList);
						copied=0;
						break;
					}
				}
			}
			else{
				totalPack=1;
				// The whole object fits in the remaining space, so it becomes a single pack with
				// offset 0 and TotalPack 1.
				bytes=getAllBytes(filename,objectList, isFilePath);
				String content=Base64Code.getInstance().encode2String(bytes);
				DataElement fileEle=createFileElement(filename, fileLength, totalPack, offset, content);
				fileList.addElement(fileEle);
				copied+=bytes.length;
			}
			// The message is flushed as soon as it is exactly full, so the next object starts in a
			// fresh message.
			if(copied==segSize){
				send(header, prop);
				batchInfo=MQObjectNonBase64Sender.constructBatchInfo(de, objectList.size());
				header=new Dom4jDataElementImpl("IndexInfo");
				header.addElement(batchInfo);
				fileInfo=new Dom4jDataElementImpl("FileInfo");
				header.addElement(fileInfo);
				fileList=new Dom4jDataElementImpl("FileList");
				fileInfo.addElement(fileList);
				copied=0;
			}
		}
		try{
			// The last, partly filled message is sent only if it holds at least one File element.
			// A NullElementException from the lookup is ignored.
			if(fileList.getElements().size()>0){
				send(header, prop);
			}				
		}catch(NullElementException e){
			
		}		
		ClientProxyLogger.getLogger().fatal("Send object message(With base64) costs:"+(System.currentTimeMillis()-start)+"ms!");		
	}
	
	/**
	 * Send the header xml message to opposite
	 * @param header header xml message
	 * @param prop Property for sending
	 * @throws ClientProxyException
	 */
	private void send(DataElement header,Property prop) throws ClientProxyException{
		// The declaration is prepended because header.toString() supplies only the element markup;
		// the string is then passed to the inherited string send.
		StringBuffer sbHeader=new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbHeader.append(header.toString());
		send(sbHeader.toString(), prop);
	}
	
	/**
	 * Get stream length
	 * @param filename	name of file
	 * @param objectList	objectlist
	 * @param isFilePath 
	 * @return	return stream length
	 */
	private int getStreamLength(String filename,Map objectList,boolean isFilePath){
		int streamLength=0;
		if(isFilePath){
			String path=(String)objectList.get(filename);
			File file=new File(path);
			streamLength=(int)file.length();
		}
		else{
			byte[]stream=(byte[]) objectList.get(filename);
			streamLength=stream.length;
		}
		return streamLength;
	}
	
	/**
	 * Get all bytes
	 * @param filename	name of file
	 * @param objectList	Map of files(name to local path or byte stream)
	 * @param isFilePath	True:local path, False:byte stream
	 * @return bytes
	 * @throws ClientProxyException
	 */
	private byte[] getAllBytes(String filename,Map objectList,boolean isFilePath) throws ClientProxyException{
		Object obj=objectList.get(filename);
		if(isFilePath){
			File file=new File((String)obj);
			return MQObjectNonBase64Sender.getFileBytes(file);
		}
		return (byte[]) obj;
	}
	
	/**
	 * Get bytes of file(local path or byte stream)
	 * @param filename	name of file
	 * @param objectList	map of files
	 * @param isFilePath	true:local path, false:byte stream
	 * @param begin	begin place
	 * @param length	length
	 * @return	bytes to encode
	 * @throws ClientProxyException
	 */
	private byte[] getBytes(String filename,Map objectList,boolean isFilePath,int begin,int length) throws ClientProxyException{
		// Reads exactly length bytes starting at begin. The split loop in send keeps begin+length
		// within the object's length.
		byte[] bytes=new byte[length];
		Object obj=objectList.get(filename);
		if(isFilePath){
			RandomAccessFile file=null;
			try{
				// The file is reopened and closed for every pack. Open, seek, read and close
				// failures are all rethrown as ClientProxyException with the I/O message.
				file=new RandomAccessFile(new File((String)obj), "r");
				file.seek(begin);
				file.read(bytes);	
			}catch (FileNotFoundException e) {
				throw new ClientProxyException(e.getLocalizedMessage());
			} catch (IOException e) {
				throw new ClientProxyException(e.getLocalizedMessage());
			}finally{
				if(file!=null){
					try {
						file.close();
					} catch (IOException e) {
						throw new ClientProxyException(e.getLocalizedMessage());
					}
				}
			}				
		}
		else{
			byte[] src=(byte[]) obj;
			// System.arraycopy throws IndexOutOfBoundsException if begin+length exceeds the array.
			System.arraycopy(src, begin, bytes, 0, length);
		}
		return bytes;
	}
	
	/**
	 * create File for segment
	 * @param filename	name of file
	 * @param length		length of segment
	 * @param totalPack	total pack
	 * @param offset		offset of segment
	 * @param content	content of segment(base64)
	 * @return	return file xmlElement
	 */
	private DataElement createFileElement(String filename,int length,int totalPack,int offset,String content){
		// The element layout here is File{Name, Length, TotalPack, PackInfo{Offset, Content}}. get
		// reads back exactly these paths, so the two methods must change together.
		DataElement file=new Dom4jDataElementImpl("File");
		DataElement name=new Dom4jDataElementImpl("Name");
		name.setValue(filename);
		file.addElement(name);
		DataElement lengthE=new Dom4jDataElementImpl("Length");
		lengthE.setValue(String.valueOf(length));
		file.addElement(lengthE);
		DataElement totalpackE=new Dom4jDataElementImpl("TotalPack");
		totalpackE.setValue(String.valueOf(totalPack));
		file.addElement(totalpackE);
		DataElement packInfo=new Dom4jDataElementImpl("PackInfo");
		file.addElement(packInfo);
		DataElement offsetE=new Dom4jDataElementImpl("Offset");
		offsetE.setValue(String.valueOf(offset));
		packInfo.addElement(offsetE);
		DataElement contentE=new Dom4jDataElementImpl("Content");
		
		contentE.setValue(content);		
		packInfo.addElement(contentE);		
		
		return file;
	}

	/**
	 * get objects 
	 * 
	 * @param prop	Property
	 * @param isFilePath	true:lcoal output path, false :object output
	 */
	public Map get(Property prop, boolean isFilePath)
			throws ClientProxyException {
		long start=System.currentTimeMillis();		
		Map resultMap=new HashMap();
		// When the deleteFileDir setting is "true", the output folder is cleared before any
		// message is read.
		if(SystemConfig.deleteFileDir.equalsIgnoreCase("true")){
			File folder=new File(SystemConfig.objectPath);
			MQObjectNonBase64Sender.deleteFolder(folder, false);
		}			
		String first=get(prop);
		System.out.println("first:"+first);
		DataElement header=getHeader(first);
		
		List<DataElement> files=null;
		// The TotalFile value from the first message decides how many completed objects the loop
		// waits for.
		int totalFile=header.getElement("BatchInfo.TotalFile").getIntValue();
		int doFile=0;
		RandomAccessFile raf=null;
		int totalPack=0;
		int pack=0;
		// packs of a split byte[] object are collected across messages
		byte[] bytes=null;
		while(doFile<totalFile){
			files=header.getElement("FileInfo.FileList").getElements();
			for(DataElement file:files){
				String filename=file.getElement("Name").getStringValue();
				int length=file.getElement("Length").getIntValue();
				totalPack=file.getElement("TotalPack").getIntValue();
				String content=file.getElement("PackInfo").getElement("Content").getStringValue();
				String aacontent=new String(Base64Code.getInstance().decode2Byte(content));
				System.out.println("aacontent:"+aacontent);
				int fileOffset=file.getElement("PackInfo").getElement("Offset").getIntValue();
				// A single-pack object is complete on arrival. As a file, it overwrites any
				// existing file, because setLength(0) truncates it.
				if(totalPack==1){									
					if(isFilePath){						
						String filepath=SystemConfig.objectPath+"/"+filename;
						checkInObjectPath(filepath, filename);
						try{
							raf=new RandomAccessFile(new File(filepath), "rws");
							byte[] contentB=Base64Code.getInstance().decode2Byte(content);
							raf.setLength(0);
							raf.write(contentB);
							raf.close();
							resultMap.put(filename, filepath);
						}catch (Exception e) {
							e.printStackTrace();
							try{ if(raf!=null) raf.close(); }catch(IOException e1){ }
							throw new ClientProxyException(e.getLocalizedMessage());
						}
					}
				    /* Object in byte[]*/
					else{				
						byte[] contentB=Base64Code.getInstance().decode2Byte(content);
						resultMap.put(filename, contentB);
					}
					doFile++;
				}
				else if(totalPack>1){
					//sorted by received time
					pack++;
					//Object in disk
					if(isFilePath){
						String filepath="";
						try{
							filepath=SystemConfig.objectPath+"/"+filename;
							checkInObjectPath(filepath, filename);
							raf=new RandomAccessFile(new File(filepath), "rws");
							// Only the first pack truncates the file; later packs are written at
							// their own Offset through seek.
							if(pack==1){
								raf.setLength(0);
							}
							raf.seek(fileOffset);
							byte[] contentB=Base64Code.getInstance().decode2Byte(content);
							raf.write(contentB);
							raf.close();
							// Once the count reaches TotalPack, the file is recorded and the
							// counters are reset for the next split object.
							if(pack==totalPack){
								resultMap.put(filename, filepath);
								//reset
								totalPack=0;
								pack=0;
								doFile++;
							}
						}
						catch(Exception e){						
							e.printStackTrace();
							try{ if(raf!=null) raf.close(); }catch(IOException e1){ }
							throw new ClientProxyException(e.getLocalizedMessage());
						}
				    }
					//Object in byte[]
					else{						
						byte[] contentB=Base64Code.getInstance().decode2Byte(content);
						// In memory the buffer grows by each pack's size and each pack is copied
						// to its end, so the bytes land in arrival order rather than by Offset.
						if(bytes==null){
							bytes=new byte[length];
						}
						else{
							byte[] temp=bytes;
							bytes=new byte[bytes.length+contentB.length];
							System.arraycopy(temp, 0, bytes, 0, temp.length);
						}
						System.arraycopy(contentB, 0, bytes, bytes.length-contentB.length, length);
						if(pack==totalPack){
							resultMap.put(filename, bytes);
							//reset
							totalPack=0;
							pack=0;
							doFile++;
							bytes=null;
						}
					}
				}			
			}
			// Another message is read only while objects remain, so the method reads exactly as
			// many messages as the batch needs.
			if(doFile<totalFile){
				first=get(prop);
				System.out.println("first:"+first);
				header=getHeader(first);
			}
		}
		ClientProxyLogger.getLogger().fatal("Get object message(With base64) costs:"+(System.currentTimeMillis()-start)+"ms!");
		return resultMap;
	}
	
	/**
	 * Check that a received file path lies inside the object output folder
	 * @param filepath	path built from the object folder and the received name
	 * @param filename	received name of file
	 * @throws ClientProxyException
	 */
	private void checkInObjectPath(String filepath, String filename) throws ClientProxyException{
		try{
			// Both paths are canonicalized, which resolves ".." and similar segments before the
			// comparison.
			String basePath=new File(SystemConfig.objectPath+"/").getCanonicalPath();
			// The trailing separator keeps a sibling folder from matching by prefix. For example,
			// a base of "/data/obj" does not accept "/data/obj2/x".
			String prefix=basePath.endsWith(File.separator)?basePath:basePath+File.separator;
			String targetPath=new File(filepath).getCanonicalPath();
			if(!targetPath.startsWith(prefix)){
				throw new ClientProxyException("Invalid file name: "+filename);
			}
		}catch(IOException e){
			throw new ClientProxyException(e.getLocalizedMessage());
		}
	}
	
	private DataElement getHeader(String header) throws ClientProxyException{
		DataElement headerE=null;
		try {
			// An XmlException from parsing is printed and rethrown as ClientProxyException.
			headerE = XmlManager.parse(header);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new ClientProxyException(e.getLocalizedMessage());
		}		
		return headerE;
	}


}
