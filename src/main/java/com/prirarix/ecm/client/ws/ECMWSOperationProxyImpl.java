/*
 * Carries out four message exchanges with the ECM web service and returns each result as a map
 * whose Constant.MAP_KEY_MSG entry holds the service's response XML. Uploads pack the request XML
 * and attachments into an ECMRequest, with file names and byte arrays paired by index; the bytes
 * are either read from local paths or taken as given. The download path calls metaReceiveObj,
 * prepares the SystemConfig.objectPath directory and writes each returned attachment there. It
 * also adds one file-name-to-local-path entry per attachment. The helpers are static and share
 * only SystemConfig.
 */
package com.prirarix.ecm.client.ws;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.ctl.Constant;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.ws.ECMRequest;
import com.prirarix.ecm.ws.ECMResponse;
import com.prirarix.ecm.ws.ECMService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务间的差异化、动态变化处理
 */
public class ECMWSOperationProxyImpl implements ECMWSOperationProxy {
	
	
	 /** 
	  * web实例
	  */
	private  ECMService wService = null;
	
	
	/**
	 * 构造函数
	 * @param service 实例
	 */
	public ECMWSOperationProxyImpl(ECMService service){
		// The service can be replaced later through setWService; every operation uses whatever
		// instance is current at call time.
		wService = service;
	}
	
	public ECMService getWService() {
		return wService;
	}

	public void setWService(ECMService service) {
		wService = service;
	}

	/**
	 * 解析元数据
	 * 
	 * @param requestXml
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	public Map executeSendMeta(String requestXml) throws ClientProxyException {


		// 结果map
		Map<String, String> result = new HashMap<String, String>();

		
		String resXml = null;
		try
		{
			resXml = wService.meta(requestXml);
		} catch (RemoteException e)
		{
			// The RemoteException is rethrown as ClientProxyException carrying only its message,
			// so the original stack trace is not kept.
			throw new ClientProxyException(e.getMessage());
		}
		result.put(Constant.MAP_KEY_MSG, resXml);
		return result;
		
	}
	
	/**
	 * 解析元数据和对象数据
	 * 
	 * @param requestXml
	 * @param files
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	public Map executeSendMetaAndFiles(String requestXml, Map<String, String> files) throws ClientProxyException {
		
		// 结果map
		Map<String, String> result = new HashMap<String, String>();
		String resXml = null;
		
		// The catch covers both request building and the call, so an unreadable attachment path
		// surfaces as the same ClientProxyException as a service failure.
		try{
			ECMRequest request = constructECMRequest1(requestXml,files);
			resXml = wService.metaSendObj(request);
		} catch(Exception e){
			throw new ClientProxyException(e.getMessage());
		}
		result.put(Constant.MAP_KEY_MSG, resXml);
		return result;
	}

	/**
	 * 上传元数据和对象数据(字节方式)
	 * 
	 * @param requestXml
	 * @param files
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	public Map executeSendMetaAndFiles2(String requestXml, Map<String, byte[]> files) throws ClientProxyException {
		// 结果map
		Map<String, String> result = new HashMap<String, String>();
		String resXml = null;
		try{
			// Works like the path-based upload, except the caller supplies the attachment bytes,
			// so no local file is read.
			ECMRequest request = constructECMRequest2(requestXml,files);
			resXml = wService.metaSendObj(request);
		} catch(Exception e){
			throw new ClientProxyException(e.getMessage());
		}
		result.put(Constant.MAP_KEY_MSG, resXml);
		return result;
	}

	/**
	 * 获取元数据同时下载指定对象数据
	 * 
	 * @param requestXml
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	public Map executeSendMetaAndReceiveFiles(String requestXml) throws ClientProxyException {
		
		// 结果map
		Map<String, String> result = new HashMap<String, String>();
		ECMResponse response = null;
		try {
			response = wService.metaReceiveObj(requestXml);
		} catch (RemoteException e)
		{
			throw new ClientProxyException(e.getMessage());
		}
		
		// Only the exact string "true" wipes and recreates the download directory. Otherwise
		// earlier downloads are kept and the directory is created if missing; mkdir creates just
		// the last level, so its parent must already exist.
		if ("true".equals(SystemConfig.deleteFileDir))
		{
			remakeDirDownloaded();
		} else
		{
			File objPath = new File(SystemConfig.objectPath);
			if (!objPath.exists())
			{
				objPath.mkdir();
			}
		}
		// Attachments are written before the result map is filled, and the message entry is put
		// last, so it wins if an attachment name equals the message key.
		String[][] fileNameAndPaths = handleFilesDownloaded(response);
		for (String[] fileAndPath : fileNameAndPaths)
		{
			result.put(fileAndPath[0], fileAndPath[1]);// 文件名-本地路径
		}
		result.put(Constant.MAP_KEY_MSG, response.getResponseXml());
		return result;
	}
	
	/**
	 * 一次调用可下载多个附件
	 * 
	 * @param response
	 * @return 文件名与本地路径数组
	 */
	private static final String[][] handleFilesDownloaded(ECMResponse response) {
		String[] filenames = response.getFilenames();
		byte[][] streams = response.getBytes();
		// Row i holds the name and local path of attachment i; names and byte arrays from the
		// response are matched by the same index.
		String[][] fileNameAndPaths= new String[filenames.length][2];
		for (int i = 0; i < filenames.length; i++) {
			String fileName = filenames[i];
			// The path is plain concatenation with no separator added, so objectPath must end with
			// one, e.g. "/data/obj/" plus "a.pdf" gives "/data/obj/a.pdf".
			String localFilePath = SystemConfig.objectPath+fileName;
			//文件名
			fileNameAndPaths[i][0] = fileName;
			//本地路径
			fileNameAndPaths[i][1] = localFilePath;
			byte[] bytes = streams[i];
			// The name check runs before any file is opened, so a name such as "../x" is logged
			// and nothing is written for it.
			if (!isPlainFileName(fileName)) {
				ClientProxyLogger.getLogger().fatal("文件(" + fileName + ")下载失败:文件名不合法");
				continue;
			}
			OutputStream os = null;
			try {
				os = new FileOutputStream(localFilePath);
				os.write(bytes);
				os.flush();
			} catch (FileNotFoundException e) {
				ClientProxyLogger.getLogger().fatal("文件(" + fileName + ")下载失败:"
						+ e.getMessage());
			} catch (IOException e) {
				ClientProxyLogger.getLogger().fatal("文件(" + fileName + ")下载失败:"
						+ e.getMessage());
			} finally {
				try { if (os != null) os.close(); } catch (IOException e) { }
			}
		}
		return fileNameAndPaths;
	}
	
	/**
	 * 判断文件名是否为下载目录下的单一文件名（不含路径分隔符及上级目录引用）
	 * 
	 * @param fileName
	 * @return true=单一文件名
	 */
	private static boolean isPlainFileName(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		// Rejects both slash kinds on every platform, plus the platform separator and NUL, so only
		// a single path component is accepted; e.g. "scan.tif" passes, while "a/b.tif" and ".."
		// fail.
		if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
				|| fileName.indexOf(File.separatorChar) >= 0 || fileName.indexOf('\0') >= 0) {
			return false;
		}
		return !".".equals(fileName) && !"..".equals(fileName);
	}
	
	/**
	 * 清除文件夹下所有文件
	 * @param dir
	 */
	private static final void deleteFolderContent(File dir)
	{
		// Recurses into subdirectories first, so each is emptied before its own delete; the final
		// delete removes dir itself, which is why remakeDirDownloaded has to recreate it.
		if (dir.exists())
		{
			File[] filelist = dir.listFiles();
			int listlen = filelist.length;
			for (int i = 0; i < listlen; i++)
			{
				if (filelist[i].isDirectory())
				{
					deleteFolderContent(filelist[i]);
				} else
				{
					filelist[i].delete();
				}
			}
		}
		dir.delete();
	}
	
	
	/**
	 * 删除下载目录并重建
	 * 
	 */
	private static final void remakeDirDownloaded()
	{
		String dir = SystemConfig.objectPath;
		deleteFolderContent(new File(dir));
		File newDir = new File(dir);
		if (!newDir.exists())
		{
			newDir.mkdir();
		}
	}
	
	/**
	 * 构造ECMRequest对象（封装请求报文和请求附件）
	 * 
	 * @param requestXml
	 * @param files
	 * @return 请求对象
	 * @throws IOException
	 */
	private static final ECMRequest constructECMRequest1(String requestXml,Map<String, String> files)
			throws IOException
	{
		ECMRequest request = new ECMRequest();
		request.setRequestXml(requestXml);
		// Map keys become the attachment names sent to the service and values are local paths read
		// in full; names and byte arrays follow the same key-set iteration order.
		String[] filenames = files.keySet().toArray(new String[0]);
		byte[][] streams = new byte[filenames.length][];
		for (int i = 0; i < filenames.length; i++)
		{
			String filename = filenames[i];
			String filepath = files.get(filename);
			InputStream is = new FileInputStream(filepath);
			byte[] bytes;
			try {
				bytes = new byte[is.available()];
				is.read(bytes);
			} finally {
				is.close();
			}
			streams[i] = bytes;
		}
		request.setFilenames(filenames);
		request.setBytes(streams);
		return request;
	}
	
	/**
	 * 构造ECMRequest对象（封装请求报文和请求附件）
	 * @param requestXml
	 * @param files
	 * @return 请求对象
	 */
	private static final ECMRequest constructECMRequest2(String requestXml,Map<String, byte[]> files)
	{
		ECMRequest request = new ECMRequest();
		request.setRequestXml(requestXml);
		String[] filenames = files.keySet().toArray(new String[0]);
		byte[][] streams = new byte[filenames.length][];
		for (int i = 0; i < filenames.length; i++)
		{
			String filename = filenames[i];
			byte[] bytes = files.get(filename);
			streams[i] = bytes;
		}
		request.setFilenames(filenames);
		request.setBytes(streams);
		return request;
	}

	
	
	
}
