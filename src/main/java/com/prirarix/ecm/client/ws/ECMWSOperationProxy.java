package com.prirarix.ecm.client.ws;

import com.prirarix.ecm.client.exp.ClientProxyException;

import java.util.Map;

/**
 * 业务间的差异化、动态变化处理
 */
public interface ECMWSOperationProxy {

	/**
	 * 解析元数据和对象数据
	 * 
	 * @param requestXml
	 * @param files
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	Map executeSendMetaAndFiles(String requestXml, Map<String, String> files) throws ClientProxyException;
	
	/**
	 * 上传对象数据(字节方式)
	 * 
	 * @param requestXml
	 * @param files
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	Map executeSendMetaAndFiles2(String requestXml, Map<String, byte[]> files) throws ClientProxyException;

	/**
	 * 获取元数据并返回
	 * 
	 * @param requestXml
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	Map executeSendMeta(String requestXml) throws ClientProxyException;

	/**
	 * 获取元数据同时下载指定对象数据
	 * 
	 * @param requestXml
	 * @return {@link Map}
	 * @throws ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	Map executeSendMetaAndReceiveFiles(String requestXml) throws ClientProxyException;
	
}
