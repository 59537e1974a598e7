/*
 * Exchanges a request with an image server over HTTP, framing every block as an 8-digit
 * zero-padded ASCII byte count followed by the bytes. executeOperation classifies the trade code
 * and opens a connection through getURLConnection, then writes the request XML first. Upload
 * trades then send a file index and the raw file bodies. Download trades read the response XML,
 * rename the listed files with a fresh UUID, then read the index and file bodies into
 * SystemConfig.objectPath. The returned map holds each saved name mapped to its path, plus the
 * response XML under Constant.MAP_KEY_MSG.
 */
package com.prirarix.ecm.client.ctl;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.HttpURLHealthCheck;
import com.prirarix.ecm.client.utl.Utility;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.exception.NullElementException;
import com.nk.tool.xml.inf.DataElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * <p>
 * 利用HTTP协议上送TradeCode和元数据，下载影像数据
 * </p>
 */
public class HttpController implements ECMClientController {

	private static final Logger log = ClientProxyLogger.getLogger();
	/**
	 * http协议下编码格式
	 */
	private static final String encoding = "UTF8";
	/**
	 * HTTP协议下,表示字节长度的前头的长度,最多到缺省用'0'补足8位整数
	 */
	private static final int headBitLength = 8;

	/** 
	 * 执行http方式的客户端处理
	 * 
	 * @return 返回结果的MAP对象
	 * @throws ClientProxyException {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Map executeOperation(String requestXml, DataElement metaData,
			Map objectList, boolean isFilePath) throws ClientProxyException {
		// Gets saved file name to path entries only for download trades; the response XML is added
		// after the exchange.
		Map result = new HashMap();
		// The trade code picks the exchange shape: isSendMeta gives 1, otherwise
		// isSendMetaAndObject gives 2, and anything else is treated as 3, so tradeType is never
		// outside 1 to 3.
		String tradeCode = metaData.getElement(XMLPath.TRADE_CODE_FULL)
				.getStringValue();
		// 获取交易类型tradeType[1:仅发送元数据；2：发送元数据和影像数据；3：发送元数据并接收影像数据]
		int tradeType = Utility.isSendMeta(tradeCode) ? 1 : Utility
				.isSendMetaAndObject(tradeCode) ? 2 : 3;
		// Both streams are declared outside the try so the finally block can close whichever were
		// opened, even when a write or read throws.
		OutputStream os = null;
		InputStream is = null;
		String rsp = null;
		try {
			// tradeType is appended to the URL as the TradeType query parameter, so one connection
			// carries one whole exchange of the chosen shape.
			URLConnection conn = getURLConnection(tradeType);
			switch (tradeType) {
			case 1: // 仅发送元数据
				os = conn.getOutputStream();
				// 发送元数据
				writeMetaStream(os, requestXml);
				// 接收元数据
				is = conn.getInputStream();
				rsp = readMetaStream(is);
				break;
			// Upload trade: the file index and bodies go on the same output stream right after the
			// request XML, before any response is read.
			case 2: // 发送元数据和影像数据
				os = conn.getOutputStream();
				// 发送元数据
				writeMetaStream(os, requestXml);
				// 发送影像数据
				writeResourceStream(os, objectList, isFilePath);
				// 接收元数据
				is = conn.getInputStream();
				rsp = readMetaStream(is);
				break;
			// Download trade: the response XML comes before the image data on the input stream, so
			// it must be read first. The same uuid goes to both the XML rewrite and the file
			// reader, so renamed names in the XML match the saved files.
			case 3: // 发送元数据并接收影像数据
				os = conn.getOutputStream();
				// 发送元数据
				writeMetaStream(os, requestXml);
				is = conn.getInputStream();
				// 获取响应报文
				rsp = readMetaStream(is);
				// 生成落地文件名后缀
				String uuid = genUUID();
				// 修改影像落地文件存放路径和文件名
				rsp = updateObjectPathAndFileName(rsp, uuid);
				// 接收影像数据
				readResourceStream(is, result, uuid);
				break;
			default:
			}
		} catch (IOException e) {
			log.error("", e);
			// I/O failures, including connect or read timeouts, are logged and rethrown wrapped in
			// ClientProxyException, so no result map is returned.
			throw new ClientProxyException(e);
		} finally {
			if (os != null) {
				// Close failures are only logged, so they cannot replace the outcome of the
				// exchange.
				try {
					os.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
		}
		// For trade types 1 and 2 this is the only entry; rsp is null when the stream ended before
		// a full 8-byte length prefix.
		result.put(Constant.MAP_KEY_MSG, rsp);
		return result;
	}

	/** {@inheritDoc} */
	public String getProtocol() {
		return "http";
	}

	/**
	 * 获取HTTP协议的URLConnection.
	 * 
	 * @param tradeType
	 *            交易类型{[1:仅发送元数据]；[2:发送元数据和影像数据] ；[3:发送元数据并接收影像数据]}
	 * @return HTTP协议的URLConnection
	 * @throws IOException
	 *             IO异常
	 */
	private URLConnection getURLConnection(int tradeType) throws IOException {
		// 获取一个可用的URL
		String httpURL = HttpURLHealthCheck.getHealthyHttpURL();
		// 生成URL对象
		URL url = new URL(httpURL + "?TradeType=" + tradeType);
		// A new connection is opened for every operation, and the base URL comes from
		// HttpURLHealthCheck on each call. The connect timeout is fixed at 10000 ms. The read
		// timeout is SystemConfig.timeout, with 0 meaning 60000 ms.
		URLConnection conn = url.openConnection();
		// 设置连接超时时间
		conn.setConnectTimeout(10000);
		// 设置读超时时间
		conn.setReadTimeout(SystemConfig.timeout == 0 ? 60000
				: SystemConfig.timeout);
		// 输入流
		conn.setDoInput(true);
		// 输出流
		conn.setDoOutput(true);
		// 是否使用缓存
		conn.setUseCaches(true);
		// 请求内容类型
		conn.setRequestProperty("Content-type", "application/octet-stream");
		return conn;
	}

	/**
	 * 向HTTP OutputStream写入元数据的方法<br>
	 * 此方法前面字节长度为8个字节，不足的前补0<br>
	 * 如："<Request>..."转化为以下字节数组先写到输出流中<br>
	 * '0' '0' '0' '0' '0' '3' '2' '3'<br>
	 * 
	 * @param os
	 *            输出流
	 * @param requestXml
	 *            包含影像的请求XML
	 * @throws IOException
	 *             {@inheritDoc}
	 */
	private void writeMetaStream(OutputStream os, String requestXml)
			throws IOException {
		// 开始写元数据
		long start = System.currentTimeMillis();
		// The prefix counts encoded UTF-8 bytes, not characters: ten common Chinese characters
		// encode to 30 bytes, giving the header 00000030.
		byte[] metaBytes = requestXml.getBytes(encoding);
		byte[] headBytes = encodeLength(metaBytes.length, headBitLength);
		// Header and body are written back to back with no separator, so the reader depends on the
		// header being exactly 8 bytes.
		os.write(headBytes);
		os.write(metaBytes);
		os.flush();
		log.debug("write meta stream costs:"
				+ (System.currentTimeMillis() - start) + "ms");
	}

	/**
	 * 向HTTP OutputStream写入影像数据的方法<br>
	 * 先写入8个字节的影像索引长度(不足的前补0)和影像索引，再依次写入各影像内容<br>
	 * 
	 * @param os
	 *            输出流
	 * @param objectList
	 *            影像列表
	 * @param isFilePath
	 *            true:文件路径列表 false:文件内容列表
	 * @throws IOException
	 *             {@inheritDoc}
	 */
	private void writeResourceStream(OutputStream os, Map objectList,
			boolean isFilePath) throws IOException {
		// 开始写影像
		long start = System.currentTimeMillis();
		// The index is built before any body is written, so each declared length is the
		// File.length() or array length at this moment.
		byte[] fileIndex = fileIndex(objectList, isFilePath);
		byte[] fileIndexBitLength = encodeLength(fileIndex.length,
				headBitLength);
		os.write(fileIndexBitLength);
		os.write(fileIndex);
		os.flush();

		// Bodies follow in values() order with nothing between them; they can be split only by
		// walking the index lengths in the keySet() order used to build the index.
		Iterator iterator = objectList.values().iterator();
		if (isFilePath) {
			while (iterator.hasNext()) {
				String filepath = (String) iterator.next();
				InputStream is = null;
				try {
					is = new FileInputStream(filepath);
					// Each file is copied in 4096-byte chunks, so it is never held in memory
					// whole.
					byte buffer[] = new byte[4096];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
				} catch (IOException e) {
					throw e;
				} finally {
					// The file is closed whether or not the copy succeeds.
					if (is != null)
						is.close();
				}
			}
		} else {
			while (iterator.hasNext()) {
				// In content mode each value must be a byte[], otherwise the cast throws
				// ClassCastException.
				byte[] bytes = (byte[]) iterator.next();
				os.write(bytes);
				os.flush();
			}
		}
		log.debug("write resource stream costs:"
				+ (System.currentTimeMillis() - start) + "ms");
	}

	/**
	 * 读取HTTP InputStream中的元数据的方法<br>
	 * HTTP InputStream中的元数据的字节长度由HTTP第一个8个字节指定本方法也体现了
	 * 依据前8个字节判断实际元数据字节长度的过程<br>
	 * 如："00000323......"<br>
	 * 
	 * @param is
	 *            输入流
	 * @returns 结果的XML文档
	 * @throws IOException
	 *             {@inheritDoc}
	 */
	private String readMetaStream(InputStream is) throws IOException {
		// 读取元数据
		long start = System.currentTimeMillis();

		// Reads the 8 ASCII digits one byte at a time; an end of stream inside the header returns
		// null instead of throwing.
		byte[] bitLength = new byte[headBitLength];
		// bitLength请求长度列表
		for (int i = 0; i < bitLength.length; i++) {
			int temp = is.read();
			if (-1 == temp) {
				return null;
			}
			bitLength[i] = (byte) temp;

		}
		// Example: header bytes 00000323 parse to 323, so 323 body bytes are expected. Non-digit
		// header bytes make parseInt throw NumberFormatException.
		int metaLength = Integer.parseInt(new String(bitLength));
		byte[] metaBytes = new byte[metaLength];
		int off = 0;
		int len = 0;
		// Loops because one read may return fewer bytes than asked for. It stops once off reaches
		// metaLength, because the requested count is then 0, or when the stream ends.
		while ((len = is.read(metaBytes, off, metaLength - off)) > 0) {
			off += len;
		}
		String meta = new String(metaBytes, encoding);
		log.debug("read meta stream costs:"
				+ (System.currentTimeMillis() - start) + "ms");
		return meta;
	}

	/**
	 * 读取HTTP InputStream中的影像的方法<br>
	 * HTTP InputStream中的影像索引的字节长度由前8个字节指定<br>
	 * 依据影像索引中的各文件长度依次读取影像并保存到本地<br>
	 * 如："00000323......"<br>
	 * 
	 * @param is
	 *            输入流
	 * @param result
	 *            返回resource Map
	 * @param uuid
	 *            uuid
	 * @return 结果集
	 * @throws IOException
	 *             影像读取或保存失败
	 */
	private Map readResourceStream(InputStream is, Map result, String uuid) throws IOException {
		// 开始读取影像
		long start = System.currentTimeMillis();
		// When deleteFileDir is "true" in any case, everything already in objectPath is deleted
		// before this download's files are written.
		if ("true".equalsIgnoreCase(SystemConfig.deleteFileDir)) {
			// 清空系统配置中的影像存放目录
			deleteFolderContent(new File(SystemConfig.objectPath));
		}
		try {
			// The file index uses the same 8-digit framing and follows the response XML on the
			// same stream; null means the stream ended, and no files are saved.
			String fileIndex = readMetaStream(is);
			log.debug("read file index:" + fileIndex);
			if (fileIndex != null) {
				// 对请求内容解析判断影像文件的长度,通过此值进行影像文件的读取和写入
				String[] tokens = fileIndex.split("<File><Name>");
				for (int i = 1; i < tokens.length; i++) {
					int index = tokens[i].indexOf("</Name>");
					String name = tokens[i].substring(0, index);
					// The saved name carries the uuid suffix, which matches the names written into
					// the response XML.
					name = changeResourceName(name, uuid);
					// 获取文件大小
					index = tokens[i].indexOf("<Length>") + 8;
					int endIndex = tokens[i].indexOf("</Length>");
					long length = Long.parseLong(tokens[i].substring(index,
							endIndex));
					byte[] buffer = new byte[4096];
					long readed = 0;
					// 获取文件保存路径
					String filepath = SystemConfig.objectPath + "/" + name;
					// Names that resolve outside objectPath, such as ../x.tif, are rejected before
					// any file is created, and the exception ends the whole download.
					if (!isInsideFolder(SystemConfig.objectPath, filepath)) {
						throw new IOException("invalid file name:" + name);
					}
					// FileOutputStream（）文件输出流
					OutputStream os = null;
					try {
						os = new FileOutputStream(filepath);
						// Each read is capped at the bytes still owed to this file so the next
						// file's bytes stay in the stream; for length 10000 the reads ask for
						// 4096, 4096 and 1808 bytes.
						while (readed < length) {
							int max = (int) (((length - readed) < buffer.length ? (length - readed)
									: buffer.length));
							int len = is.read(buffer, 0, max);
							// An early end of stream fails the download instead of recording a
							// short file.
							if (len < 0) {
								throw new IOException("image stream ended before " + name);
							}
							os.write(buffer, 0, len);
							readed += len;
						}
						os.flush();
						// Only completely written files are added to the result, keyed by their
						// renamed name.
						result.put(name, filepath);
					} catch (FileNotFoundException e) {
						log.error("", e);
						throw e;
					} catch (IOException e) {
						log.error("", e);
						throw e;
					} finally {
						if (os != null) {
							try {
								os.close();
							} catch (IOException e) {
								log.warn("", e);
							}
						}
					}
				}
				log.fatal("Files saved successfully:" + result.keySet());
			}
		} catch (IOException e) {
			log.error("", e);
			throw e;
		}
		log.debug("read resource stream costs:"
				+ (System.currentTimeMillis() - start) + "ms");
		return result;
	}

	/**
	 * 根据影像列表获取影像文件索引信息，例如:
	 * <FileList>
	 * <File><Name>xxx1.tif</Name><Length>2048</Length></File>
	 * <File><Name>xxx2.tif</Name><Length>1024</Length></File>
	 * </FileList>
	 * 
	 * @param objectList
	 *            影像文件数组
	 * @return byte[] 转换编码后的影像索引信息
	 * @throws UnsupportedEncodingException
	 *             不支持转码异常
	 */
	private byte[] fileIndex(Map objectList, boolean isFilePath)
			throws UnsupportedEncodingException {
		// Builds the index as XML text such as
		// <FileList><File><Name>a.tif</Name><Length>2048</Length></File></FileList>, which
		// readResourceStream parses by plain string search.
		StringBuffer fileIndex = new StringBuffer("<FileList>");
		Iterator<String> filenames = objectList.keySet().iterator();
		while (filenames.hasNext()) {
			String filename = filenames.next();
			fileIndex.append("<File><Name>").append(filename).append("</Name>");
			// In path mode the length is File.length(), which is 0 for a missing file; in content
			// mode it is the array length.
			long fileLength = isFilePath ? new File((String) objectList
					.get(filename)).length()
					: ((byte[]) objectList.get(filename)).length;
			fileIndex.append("<Length>").append(fileLength).append("</Length>");
			fileIndex.append("</File>");
		}
		fileIndex.append("</FileList>");
		return fileIndex.toString().getBytes(encoding);
	}

	/**
	 * 由实际长度与bitLength生成固定长度允许高位'0'的前缀
	 * 
	 * @param length
	 *            实际长度
	 * @param bitLength
	 *            bitLength规定长度
	 * 
	 * @return byte[]长度为bitLength的byte字节数组
	 */
	private static byte[] encodeLength(int length, int bitLength) {
		// Fills the field with '0' and copies the decimal digits right-aligned, so 323 with
		// bitLength 8 gives 00000323. More digits than bitLength make the copy offset negative and
		// arraycopy throws, which caps a block at 99,999,999 bytes.
		byte[] consField = new byte[bitLength];
		for (int i = 0; i < consField.length; i++) {
			consField[i] = '0';
		}

		byte[] headerLengthBytes = String.valueOf(length).getBytes();
		System.arraycopy(headerLengthBytes, 0, consField, bitLength
				- headerLengthBytes.length, headerLengthBytes.length);
		return consField;
	}

	/**
	 * 修改影像落地文件存放路径和文件名
	 * 
	 * @param rsp
	 *            响应报文
	 * @param uuid
	 *            追加到文件名中的uuid
	 * @return 修改后的响应报文
	 */
	private String updateObjectPathAndFileName(String rsp, String uuid) {
		try {
			// Only normal responses, message type N in any case, are rewritten; other types and
			// parse failures return rsp unchanged.
			String msgType = XmlManager.parse(rsp).getElement(
					XMLPath.MSG_TYPE_FULL).getStringValue();
			// 非错误报文情况下才修改路径和文件名
			if (msgType.equalsIgnoreCase("N")) {
				DataElement root = XmlManager.parse(rsp);
				// Points the document path at the local objectPath, where readResourceStream saves
				// the files.
				root.getElement(XMLPath.DOCUMENT_PATH).setValue(
						SystemConfig.objectPath);
				List resources = root.getElements(XMLPath.RSP_OBJ_LIST_FULL);
				if (resources != null) {
					Iterator iterator = resources.iterator();
					while (iterator.hasNext()) {
						DataElement resource = (DataElement) iterator.next();
						String resourceName = resource.getElement(
								"ResourceObjectName").getStringValue();
						// Uses the same uuid as the file download so that each ResourceObjectName
						// matches a saved file name.
						resourceName = changeResourceName(resourceName, uuid);
						resource.getElement("ResourceObjectName").setValue(
								resourceName);
						// A RuntimeException while renaming annotations is swallowed per resource,
						// so the remaining resources are still renamed.
						try {
							// 修改文件批注名称
							List annotations = resource
									.getElements("AnnotationList");
							if (annotations != null) {
								Iterator aIter = annotations.iterator();
								while (aIter.hasNext()) {
									DataElement annotation = (DataElement) aIter
											.next();
									String annotateName = annotation.getElement(
											"AnnotationName").getStringValue();
									annotateName = changeResourceName(
											annotateName, uuid);
									annotation.getElement("AnnotationName")
											.setValue(annotateName);
								}
							}
						} catch (RuntimeException e) {
							// 批注名为空，忽略
						}
					}
				}
				rsp = XmlManager.construct(root);
			}
		} catch (NullElementException e) {
			log.error("", e);
		} catch (XmlException e) {
			log.error("", e);
		}
		return rsp;
	}

	/**
	 * 清空指定文件夹内的所有文件及子目录，子文件夹内的文件。
	 * 
	 * @param dir
	 *            要清空的目录
	 */
	private static final void deleteFolderContent(File dir) {
		File[] filelist;
		int listlen;
		// A missing directory is a no-op; only the contents are removed, never the directory
		// itself.
		if (!dir.exists()) {

			return;
		}
		filelist = dir.listFiles();
		listlen = filelist.length;
		for (int i = 0; i < listlen; i++) {
			// Subdirectories are emptied first because File.delete cannot remove a non-empty
			// directory. Delete results are not checked.
			if (filelist[i].isDirectory()) {
				deleteFolderContent(filelist[i]);
			}
			filelist[i].delete();
		}
	}

	/**
	 * 判断文件路径是否位于指定目录内
	 * 
	 * @param folder
	 *            目录
	 * @param filepath
	 *            文件路径
	 * @return true:位于目录内
	 * @throws IOException
	 *             IO异常
	 */
	private static boolean isInsideFolder(String folder, String filepath)
			throws IOException {
		// Both paths are canonicalised so that .. segments and symbolic links are resolved before
		// the comparison.
		String base = new File(folder + "/").getCanonicalPath();
		// The trailing separator stops a sibling such as /data/img2/x from matching the base
		// /data/img.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String target = new File(filepath).getCanonicalPath();
		return target.startsWith(base);
	}

	/**
	 * 随机生成去掉'-'的uuid
	 * 
	 * @return 去掉'-'的uuid
	 */
	private static final String genUUID() {
		// 产生一个随机的uuid
		UUID uuid = UUID.randomUUID();
		// toString gives 36 characters; removing the four hyphens leaves 32 hex digits.
		String s = uuid.toString();
		s = s.replaceAll("-", "");
		return s;
	}

	/**
	 * @param srcName
	 *            原文件名
	 * @param append
	 *            追加的字段字符串内容
	 * @return 目标字符串
	 */
	private static final String changeResourceName(String srcName, String append) {
		// Inserts _append before the last dot, so scan.tif with abc becomes scan_abc.tif and
		// a.b.tif becomes a.b_abc.tif. With no dot the insert goes at position 0, so scan becomes
		// _abcscan.
		int index = srcName.lastIndexOf(".");
		index = index > -1 ? index : 0;
		return new StringBuffer(srcName).insert(index, "_" + append).toString();
	}

}
