/*
 * Decides, with the same rules as ECMAndWPS.messageProcess, whether to send an ECM message, a
 * workflow message or both, using its own private build and send methods, and returns the
 * generated id.
 */
package com.prirarix.ecm.client.test.bf;

import com.prirarix.ecm.client.test.AppTest;
import com.prirarix.ecm.client.utl.ClientProxyLogger;

public class Message4BizFlow extends AppTest
{
	public String messageProcess(int type, boolean ecm, String[] args){
        String ecmXml = null;
        String  wpsXml = null;
        String  id = null;
        String  result = null;
        boolean send2Wps = true;
        try{
        	id = getUniqueID();
        	if(ecm){//如果要求向ECM发消息
        		ecmXml = getECMXml(type, args, id);
    			ClientProxyLogger.getLogger().info("start send message to ecm...");
    			if(send2ECM(ecmXml)){ //处理ECM消息成功
    				if(type != Constant.TP_SCAN){//如果是扫描才向工作流引擎发消息。
    					send2Wps = false;
    				}
    			}else{
    				send2Wps = false; //ECM消息未发送成功，不发相应的WPS消息。
    			}
        	}
			if(send2Wps){
				wpsXml = getWPSXml(type, args, id);
				ClientProxyLogger.getLogger().info("start send message to wps...");
				send2WPS(wpsXml);
			}
			result = id;
			ClientProxyLogger.getLogger().info("end ECMAndWPS.");		
		} catch (Exception e) {
			ClientProxyLogger.getLogger().error(e.getMessage() );
			ClientProxyLogger.getLogger().fatal(e);
			e.printStackTrace();
		}
        return result;
	}
	private boolean send2ECM(String ecmXml)
	{
		return false;
	}
	private void send2WPS(String wpsXml)
	{
	}
	private String getWPSXml(int type, String[] args, String id)
	{
		return null;
	}
	private String getECMXml(int type, String[] args, String id)
	{
		return null;
	}
}
