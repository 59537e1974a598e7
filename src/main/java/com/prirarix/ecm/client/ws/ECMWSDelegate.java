/*
 * Resolves the ECM web service once, in the constructor, from the address that WSProperty builds
 * out of configuration. Each operation is then forwarded unchanged to an ECMWSOperationProxyImpl
 * wrapping that service endpoint. Callers see only the ECMWSOperationProxy interface, so the
 * lookup is finished before any operation can run.
 */
package com.prirarix.ecm.client.ws;

import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.ws.ECMService;
import com.prirarix.ecm.ws.ECMServiceServiceLocator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.rpc.ServiceException;

/**
 * ECM web服务代理，将调用转交给 {@link ECMWSOperationProxyImpl}
 */
public class ECMWSDelegate implements ECMWSOperationProxy {
	
	private ECMWSOperationProxy delegate = null;
	
	/**
	 * 获取web服务并创建代理
	 */
	private void lookup() {
		
		String wsAddress = WSProperty.getWSAddress();
		
		ECMServiceServiceLocator locator = new ECMServiceServiceLocator();
		URL portAddress = null;
		ECMService wService = null;
		try {
			portAddress = new URL(wsAddress);
			// A malformed address or a failed locator call is logged at fatal level and not
			// thrown, so the constructor returns normally and wService keeps the null it started
			// with.
			wService = locator.getECMService(portAddress);
		} catch (MalformedURLException e) {
			ClientProxyLogger.getLogger().fatal("ECM web服务地址不正确："+e.getMessage());
		} catch (ServiceException e) {
			ClientProxyLogger.getLogger().fatal("获得ECM web服务异常："+e.getMessage());
		}
		delegate = new ECMWSOperationProxyImpl(wService);
	}
	
	/**
	 * 构造函数
	 */
	public ECMWSDelegate() {
		lookup();
	}

	@SuppressWarnings("unchecked")
	public Map executeSendMeta(String requestXml)
			throws ClientProxyException {
		// Each operation delegates to the proxy created in lookup and keeps its
		// ClientProxyException behaviour.
		return delegate.executeSendMeta(requestXml);
	}

	@SuppressWarnings("unchecked")
	public Map executeSendMetaAndFiles(String requestXml,
			Map<String, String> files) throws ClientProxyException {
		return delegate.executeSendMetaAndFiles(requestXml, files);
	}

	@SuppressWarnings("unchecked")
	public Map executeSendMetaAndFiles2(String requestXml,
			Map<String, byte[]> files) throws ClientProxyException {
		return delegate.executeSendMetaAndFiles2(requestXml, files);
	}

	@SuppressWarnings("unchecked")
	public Map executeSendMetaAndReceiveFiles(String requestXml)
			throws ClientProxyException {
		return delegate.executeSendMetaAndReceiveFiles(requestXml);
	}
	
}
