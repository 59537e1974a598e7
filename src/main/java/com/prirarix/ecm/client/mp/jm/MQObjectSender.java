/*
 * Converts between a map of named objects and a base64-encoded XML message. reConstructRequest
 * copies the event id and request level out of the common request element, then adds one resource
 * element per map entry holding the key as name and the base64 text as content. reConstructReply
 * parses a reply's resource list and decodes each content either into a file under
 * SystemConfig.objectPath or into a byte array. The reply side may first empty the object
 * directory, and a single shared instance is reached through getInstance.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.NKToolFactoryHelp;
import com.nk.tool.code.CodeManager;
import com.nk.tool.code.base64.Base64Code;
import com.nk.tool.exception.XMLException;
import com.nk.tool.xml.Dom4jDataElementImpl;
import com.nk.tool.xml.inf.DataElement;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MQObjectSender extends ObjectSender {

	/**
	 * 构造函数
	 */
	private MQObjectSender() {
		super();
	}

	/**
	 * Created eagerly at class load; with the private constructor this is the only instance.
	 */
	private static MQObjectSender instance = new MQObjectSender();

	public static MQObjectSender getInstance() {
		return instance;
	}

	/**
	 * Returns each resource name mapped to its written file path when isFilePath is set, otherwise
	 * to its decoded bytes; a repeated name overwrites the earlier entry and file. Any failure in
	 * the try, including a rejected name, surfaces as ClientProxyException carrying only the
	 * original message.
	 */
	protected Map reConstructReply(String response, boolean isFilePath) throws ClientProxyException {
		long begin = System.currentTimeMillis();
		DataElement de = null;
		Map objMap = new HashMap();

		// 按配置清空对象存放目录
		if (SystemConfig.deleteFileDir.equalsIgnoreCase("true")) {
			File folder = new File(SystemConfig.objectPath);
			deleteFolder(folder, false);
		}

		try {
			de = XmlManager.parse(response);
			List objects = de.getElement(XMLPath.RESOURCE_OBJECT_LIST).getElements();

			// Base64 编解码管理器
			CodeManager codeManager = Base64Code.getInstance();

			for (int i = 0; i < objects.size(); i++) {
				de = (DataElement) objects.get(i);
				String resourceName = de.getElement(XMLPath.NAME).getStringValue();
				String resourceContent = de.getElement(XMLPath.CONTENT).getStringValue();
				if (isFilePath) {
					// The configured path is joined to the name with no separator, so it has to
					// end in one: "/data/obj" plus "a.txt" gives "/data/obja.txt", which the check
					// below rejects.
					String fileName = SystemConfig.objectPath + resourceName;
					// Checked before decoding so nothing is written for a rejected name.
					checkInObjectPath(fileName);
					codeManager.decode2File(resourceContent, fileName);
					objMap.put(resourceName, fileName);
				} else {
					objMap.put(resourceName, codeManager.decode2Byte(resourceContent));
				}
			}
		} catch (Exception e) {
			throw new ClientProxyException(e.getMessage());
		}
		ClientProxyLogger.getLogger().fatal(
			"Resolve of object response message(With base64) costs:"
				+ (System.currentTimeMillis() - begin) + "ms!");
		return objMap;
	}

	/**
	 * Map values are file paths when isPath is set and byte arrays otherwise; the wrong kind fails
	 * the cast with ClassCastException.
	 */
	protected String reConstructRequest(DataElement de, Map objectList, String messageId,
		boolean isPath) throws ClientProxyException {
		long begin = System.currentTimeMillis();
		DataElement body = new Dom4jDataElementImpl(XMLPath.RESOURCE_OBJECT_BODY);

		DataElement deTmp = null;
		DataElement batchId = null;
		DataElement requestLevel = null;
		try {
			// A missing common request, event id or request level element raises XMLException,
			// which is logged and rethrown wrapped.
			deTmp = de.getElement(XMLPath.COMMON_REQ_FULL);
			batchId = deTmp.getElement(XMLPath.EVENT_ID);
			requestLevel = deTmp.getElement(XMLPath.REQUEST_LEVEL);

		} catch (XMLException e) {
			ClientProxyLogger.getLogger().error(e.getMessage());
			throw new ClientProxyException(e.getMessage());
		}
		body.addElement(batchId);
		body.addElement(requestLevel);

		DataElement resourceList = new Dom4jDataElementImpl(XMLPath.RESOURCE_OBJECT_LIST);
		DataElement resource = null;
		DataElement resourceName = null;
		DataElement resourceContent = null;
		String base64Content = "";

		CodeManager code = Base64Code.getInstance();
		// Resources appear in the XML in the map's key iteration order.
		for (Iterator keys = objectList.keySet().iterator(); keys.hasNext();) {
			String key = (String) keys.next();

			resource = new Dom4jDataElementImpl(XMLPath.RESOURCE_OBJECT);
			resourceName = new Dom4jDataElementImpl(XMLPath.NAME);
			resourceContent = new Dom4jDataElementImpl(XMLPath.CONTENT);

			if (isPath) {
				base64Content = code.encode2String((String) objectList.get(key));
			} else {
				base64Content = code.encode2String((byte[]) objectList.get(key));
			}
			resourceName.setValue(key);
			resourceContent.setValue(base64Content);

			resource.addElement(resourceName);
			resource.addElement(resourceContent);
			resourceList.addElement(resource);
		}
		body.addElement(resourceList);

		String xmlContent = null;
		String result = null;
		try {
			xmlContent = XmlManager.construct(body);
		} catch (XmlException e) {
			throw new ClientProxyException(e.getMessage());
		}
		try {
			result = new String(xmlContent.getBytes(), "UTF-8");
			NKToolFactoryHelp.getFactoryInstance().getXMLResolver().resolveXML(xmlContent);
			ClientProxyLogger.getLogger().debug("xml:" + xmlContent.length());
		} catch (Exception e) {
			throw new ClientProxyException(e.getMessage());
		}
		ClientProxyLogger.getLogger().fatal(
			"Construction of object request message(With base64) costs "
				+ (System.currentTimeMillis() - begin) + "ms!");
		return xmlContent;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test, and the trailing
	 * separator keeps "/data/obj2/x" from matching base "/data/obj". Example: "/data/obj/../x"
	 * becomes "/data/x" and throws IOException.
	 */
	private static void checkInObjectPath(String path) throws IOException {
		String base = new File(SystemConfig.objectPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!new File(path).getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid object file name: " + path);
		}
	}

	/**
	 * 删除指定文件夹下的内容
	 * 
	 * @param delFolder
	 *            将要清理的文件夹
	 * @param notTopFolder
	 *            true: 删除文件夹下的内容后再删除该文件夹本身 false: 只删除文件夹下的内容，保留该文件夹
	 */
	private boolean deleteFolder(File delFolder, boolean notTopFolder) {
		boolean hasDeleted = true;
		File[] allFiles = delFolder.listFiles(); // 得到该文件夹下的所有文件
		// 文件夹不存在时无需删除
		if (allFiles == null) {
			return hasDeleted;
		}
		// Stops at the first entry that could not be removed, leaving the rest; a false result
		// propagates up through every recursive level.
		for (int i = 0; i < allFiles.length && hasDeleted; i++) {
			if (allFiles[i].isDirectory()) {
				hasDeleted = deleteFolder(allFiles[i], true); // 递归调用
			} else if (allFiles[i].isFile()) {
				try {
					if (!allFiles[i].delete()) {
						hasDeleted = false;
					}
				} catch (Exception e) {
					hasDeleted = false;
				}
			}
		}
		// The folder itself is removed only when all of its contents were.
		if (hasDeleted && notTopFolder) { // 如果是true模式，删除文件夹
			delFolder.delete(); // 删除文件夹
		}
		return hasDeleted;
	}
}
