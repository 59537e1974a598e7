/*
 * Sends simulated messages to ECM and to the workflow side, using template files picked by action
 * type from Configure. A unique id is generated first. getECMXml and getWPSXml read the template
 * for the type and fill in ids with setAttribute, then send2ECM calls the ECM proxy and checks its
 * reply. When an ECM message is sent, the workflow message follows only for a scan that ECM
 * accepted; messageProcess can also send the workflow message alone.
 */
package com.prirarix.ecm.client.test.bf;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.test.AppTest;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.xml.inf.DataElement;

/**
 * 向ECM和WPS模拟发消息。
 * 命令为java com.prirarix.ecm.client.test.bf.ECMAndWPS [type]
 *        type ： 1-扫描
 * 
 */
public class ECMAndWPS extends AppTest
{

	public static void main(String[] args)
	{
        String ecmXml = null;
        String  wpsXml = null;
        String  id = null;
        ClientProxyLogger.getLogger().info("start...");
        for(int i = 0; i < args.length; i ++){
        	ClientProxyLogger.getLogger().info("arg" + i + ":" + args[i]);
        }
		if(args.length < 1){
			System.out.println("usage: java -cp com.prirarix.ecm.client.test.bf.ECMAndWPS <type>.");
			return;
		}
		try {
			id = getUniqueID();
			// A non-numeric type throws NumberFormatException, which the catch below logs instead
			// of printing the usage text.
			Integer type = Integer.valueOf(args[0]);
			ecmXml = getECMXml(type, args, id);
			ClientProxyLogger.getLogger().info("start send message to ecm...");
			if(send2ECM(ecmXml))
				if(type.intValue() == Constant.TP_SCAN){//如果是扫描才向工作流引擎发消息。
					wpsXml = getWPSXml(type, args, id);
					ClientProxyLogger.getLogger().info("start send message to wps...");
					send2WPS(wpsXml);
				}
			ClientProxyLogger.getLogger().info("end ECMAndWPS.");
		} catch (Exception e) {
			ClientProxyLogger.getLogger().error(e.getMessage() );
			ClientProxyLogger.getLogger().fatal(e);
			e.printStackTrace();
		}
	}

	/**
	 * For a scan, the case id is the fresh id and args[0] becomes the TellerID; other types need
	 * the existing case id in args[1], or the array access throws.
	 */
	private static String getWPSXml(Integer key, String[] args, String id) throws Exception
	{
		String content = null;
		MessageFile mf = (MessageFile)Configure.files.get(key);
		if(mf == null){
			throw new Exception(Constant.EXP_TYPE_ERROR);
		}
		content = readFile(mf.getWpsFileName());
		if(key.intValue() == Constant.TP_SCAN){
			content = setAttribute(content, Constant.TAG_WPS_CASE_ID, id);
			ClientProxyLogger.getLogger().fatal("user:" + args[0]);
			content = setAttribute(content, Constant.TAG_TELLER_ID, args[0]);
		}else{
			content = setAttribute(content, Constant.TAG_WPS_CASE_ID, args[1]);
		}
		return content;
	}

	/**
	 * BatchID always gets the fresh id. For a scan, the same id is also the ECM case id and the
	 * document id, and it is prefixed to ResourceObjectName. Other types take the case id from
	 * args[1] and the document id from args[2], so args needs at least three entries.
	 */
	private static String getECMXml(Integer key, String[] args, String id) throws Exception
	{
		String content = null;
		MessageFile mf = (MessageFile)Configure.files.get(key);
		if(mf == null){
			throw new Exception(Constant.EXP_TYPE_ERROR);
		}
		content = readFile(mf.getEcmFileName());
		content = setAttribute(content, Constant.TAG_BATCH_ID, id);
		if(key.intValue() == Constant.TP_SCAN){
			content = setAttribute(content, Constant.TAG_ECM_CASE_ID, id);
			content = setAttribute(content, Constant.TAG_DOC_ID, id);
			content = prefix(content, Constant.TAG_SHORT_NAME, id);
		}else{
			content = setAttribute(content, Constant.TAG_ECM_CASE_ID, args[1]);
			content = setAttribute(content, Constant.TAG_DOC_ID, args[2]);
		}
		
		return content;
	}

	/**
	 * WPS消息发送功能。
	 * @param wpsXml
	 * @throws Exception
	 */
	private static void send2WPS(String wpsXml) throws Exception
	{
		WPSMessager.send(wpsXml);
	}

	
	/**
	 * ECM消息发送功能。
	 * @param	ecmXml
	 * @return  <true>， ecm接收到消息并成功处理了消息。否则<code>false</code> 
	 * @throws Exception 发送消息过程的异常。
	 */
	private static boolean send2ECM(String ecmXml) throws Exception{
		ECMClientProxy proxy = null;
		ECMClientProxyFactory.getFactory();
		proxy = ECMClientProxyFactory.createProxy();
		String xml = proxy.executeECMOperation(ecmXml);
		DataElement root = XmlManager.parse(xml);
		// Only the exception marker "E" in the reply's MsgType makes the result false; any other
		// value counts as success.
		boolean result = true;
		if(Constant.MSG_TYPE_EXCEPTION.equals(root.getElement
				("ESBBody.AppResponse.AppRspHead.StatusInfo.MsgType").getStringValue()))
		{
			ClientProxyLogger.getLogger().error("returned form ecm:" + xml);
			result = false;
		}
		return result;
	}

	
	/**
	 * Worked cases: with ecm false, the workflow message is sent for any type. With ecm true and
	 * type 2, only the ECM message goes out. With ecm true and TP_SCAN, the workflow message
	 * follows only if ECM accepted. Returns the generated id; failures are logged and rethrown.
	 */
	public String messageProcess(int type, boolean ecm, String[] args) throws Exception{
        String ecmXml = null;
        String  wpsXml = null;
        String  id = null;
        String  result = null;
        Integer key = new Integer(type);
        boolean send2Wps = true;
        try{
        	id = getUniqueID();
        	if(ecm){//如果要求向ECM发消息
        		send2Wps = false;
        		ecmXml = getECMXml(key, args, id);
    			ClientProxyLogger.getLogger().fatal("start send message to ecm...");
    			if(send2ECM(ecmXml)){ //处理ECM消息成功
    				if(type == Constant.TP_SCAN){//如果是扫描才向工作流引擎发消息。
    					send2Wps = true;
    				}
    			}
        	}
			if(send2Wps){
				wpsXml = getWPSXml(key, args, id);
				ClientProxyLogger.getLogger().fatal("start send message to wps... " + wpsXml);
				send2WPS(wpsXml);
			}
			result = id;
			ClientProxyLogger.getLogger().info("end ECMAndWPS.");		
		} catch (Exception e) {
			ClientProxyLogger.getLogger().error(e.getMessage() );
			ClientProxyLogger.getLogger().fatal(e);
			e.printStackTrace();
			throw e;
		}
        return result;
	}
}
