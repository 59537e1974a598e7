/*
 * Routes one client proxy request to one of four SOAP operations on an ECMWSDelegate.
 * executeOperation reads the trade code from the metadata at XMLPath.TRADE_CODE_FULL.
 * ascertainOperationType turns that code and isFilePath into an operation number, and the switch
 * calls the matching delegate method.
 */
package com.prirarix.ecm.client.ctl;

import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.Utility;
import com.prirarix.ecm.client.ws.ECMWSDelegate;
import com.prirarix.ecm.client.ws.ECMWSOperationProxy;
import com.nk.tool.exception.XMLException;
import com.nk.tool.xml.inf.DataElement;

import java.util.Map;

/**E影像客户端代理操作WebService控制器* */
public class WSController implements ECMClientController {

	private ECMWSOperationProxy op = new ECMWSDelegate();

	public Map executeOperation(String requestXml, DataElement metaData,
			Map objectList, boolean isFilePath) throws ClientProxyException {
		Map result = null;
		String tradeCode = null;
		try {
			tradeCode = metaData.getElement(XMLPath.TRADE_CODE_FULL)
					.getStringValue();
		} catch (XMLException e) {
			ClientProxyLogger.getLogger().fatal(e.getMessage());
			// A missing or unreadable trade code is logged as fatal and rethrown as
			// ClientProxyException, so no operation runs.
			throw new ClientProxyException(e.getMessage());
		}
		int operation = ascertainOperationType(tradeCode, isFilePath);
		switch (operation) {
		case 0:
			result = op.executeSendMeta(requestXml);
			break;
		case 1:
			result = op.executeSendMetaAndFiles(requestXml, objectList);
			break;
		case 2:
			result = op.executeSendMetaAndFiles2(requestXml, objectList);
			break;
		case 3:
			result = op.executeSendMetaAndReceiveFiles(requestXml);
			break;
		// Operation -1 comes from a trade code that none of the three Utility checks accepts; it
		// lands here and null is returned.
		default:
		}
		return result;
	}

	/**
	 * The checks run in a fixed order and the first match wins; isFilePath only splits the
	 * send-meta-and-object case, so true gives 1 and false gives 2.
	 */
	private int ascertainOperationType(String tradeCode, boolean isFilePath) {
		if (Utility.isSendMeta(tradeCode)) {
			return 0;
		} else if (Utility.isSendMetaAndObject(tradeCode)) {
			if (isFilePath) {
				return 1;
			} else {
				return 2;
			}
		} else if (Utility.isSendMetaAndRecvObject(tradeCode)) {
			return 3;
		}
		return -1;
	}

	public String getProtocol() {
		return "soap";
	}

}
