/*
 * Sends a fixed QUERY2 request through a new proxy each time it runs, prints the reply to standard
 * output and logs a marker, so repeated runs exercise the ECM connection. A failure is logged and
 * does not escape run.
 */
package com.prirarix.ecm.client.auto;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;

/**
 *间歇性线程唤醒，提交的任务。
 */
public class KeepInTouch implements Runnable {

	/**保持连接用的查询报文*/
	String query2 = "<?xml version=\"1.0\" encoding=\"GBK\"?>"
	        +"<Transaction><ESBHead><RequesterId>XXX001</RequesterId><ResponderId>ECM001</ResponderId><ESBServiceId></ESBServiceId><MessageType>1</MessageType><ESBReqTimestamp>20080519140000</ESBReqTimestamp><ESBRspTimestamp></ESBRspTimestamp><Version>1.0</Version><Reserved></Reserved></ESBHead>" 
	        +"\t<ESBBody><AppRequest>          \t\t<AppReqHead>  \t<TradeCode>QUERY2</TradeCode>   \t<ReqSerialNo></ReqSerialNo>       \t<TradeDate>20080519</TradeDate>      \t<TradeTime>140000</TradeTime>       \t<TradeSource>\t\t\t\t\t<EnterpriseId>PRIRARIX</EnterpriseId>  \t<TradeChannel>9</TradeChannel>  \t<SubBankNo>332999</SubBankNo>       \t\t\t<OrganNo></OrganNo>               \t\t<TellerNo>3320001</TellerNo>    \t\t\t<TermNo>tty001</TermNo>          \t</TradeSource>\t\t\t\t<AuthInfo>\t\t\t\t\t<AuthLevel></AuthLevel>           \t<Supervisor1></Supervisor1>       \t\t\t<Supervisor2></Supervisor2>        \t\t<Supv1Passwd></Supv1Passwd>        \t\t<Supv2Passwd></Supv2Passwd>       \t\t\t<AuthReason></AuthReason>       \t</AuthInfo>\t\t\t\t<Reserved></Reserved>               </AppReqHead>\t\t\t<AppReqBody> <CommonReq>\t\t\t\t\t<RequestLevel>1</RequestLevel>  \t\t<TotalSize>0</TotalSize>            <EventID></EventID>\t           \t\t<EventType></EventType></CommonReq>"
	        +"<QueryInfoList><QueryInfo>\t<Key>DOC_ID</Key><Value>00000</Value><MatchType>=</MatchType></QueryInfo><OperType></OperType><PageInfo><BeginPage>1</BeginPage><PageSize>50</PageSize></PageInfo></QueryInfoList></AppReqBody></AppRequest></ESBBody></Transaction> ";
			
	public void run() {
		// Called before createProxy; its return value is not kept.
		ECMClientProxyFactory.getFactory();
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		try {
			// query2 is sent unchanged on every run; it carries trade code QUERY2 and one DOC_ID
			// equality condition asking for page 1 with page size 50.
			String rspXml = proxy.executeECMOperation(query2);
			System.out.println(rspXml);
			// Logged at fatal level so the marker appears under any log threshold; reached only
			// when executeECMOperation returns without throwing.
			ClientProxyLogger.getLogger().fatal("Keep In Touch!");
		} catch (ClientProxyException e) {
			// Only the message is logged; the stack trace is dropped and run returns normally.
			ClientProxyLogger.getLogger().error(e.getMessage());
		}
	}
}
