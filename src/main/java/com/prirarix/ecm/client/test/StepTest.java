/*
 * Prints where the StatusInfo element sits in a fixed sample response, then prints the element
 * itself with its tags included.
 */
package com.prirarix.ecm.client.test;

public class StepTest extends AppTest {
	public static void main(String[] args) {
		String s="<Transaction><ESBHead><RequesterId>XXX001</RequesterId><ResponderId>ECM001</ResponderId><ESBServiceId/><MessageType>1</MessageType><ESBReqTimestamp>20080519140000</ESBReqTimestamp><ESBRspTimestamp>20090307092420</ESBRspTimestamp><Version>1.0</Version><Reserved/></ESBHead><ESBBody><AppResponse><AppRspHead><ReqSerialNo/><TradeCode>QUERY2</TradeCode><StatusInfo><MsgType>N</MsgType><MsgCode>0</MsgCode><MsgInfo>success</MsgInfo></StatusInfo><TradeDate>20080519</TradeDate><TradeTime>140000</TradeTime><Reserved/></AppRspHead><AppRspBody><CommonRsp><RequestLevel>1</RequestLevel><TotalSize>null</TotalSize><EventID/><EventType/><SubBankNo>332999</SubBankNo><ResponseSeq>1</ResponseSeq></CommonRsp><Document><DocumentID>20090307_01_00077388_00001</DocumentID><OperType/><PageInfo><BeginPage>1</BeginPage><PageSize>1</PageSize><PageSum>1</PageSum></PageInfo><DocumentPath>c:/img/</DocumentPath><ResourceObjectList><ResourceObjectContent><ResourceObjectName>20090307_339415001_1_0.5822547464465386.jpg</ResourceObjectName><ResourceObjectDT>20090307</ResourceObjectDT><ResourceObjectSN>339415001</ResourceObjectSN><ResourceObjectVers>1</ResourceObjectVers><ResourceObjectPosition>1</ResourceObjectPosition></ResourceObjectContent></ResourceObjectList></Document><TransmissionType>MQ/SEGMENT</TransmissionType><TranStartTimeStamp>2009-03-07 09:24:19 496</TranStartTimeStamp><TranEndTimeStamp>2009-03-07 09:24:20 539</TranEndTimeStamp></AppRspBody></AppResponse></ESBBody></Transaction>";
		// start is the position of the opening tag's '<'; end is where the closing tag begins, so
		// the closing tag itself lies past end.
		int start=s.indexOf("<StatusInfo>");
		int end=s.indexOf("</StatusInfo>");
		System.out.println(start+" "+end);
		// Adding 13, the length of "</StatusInfo>", to the closing tag's start makes the substring
		// end right after that tag, so the output runs from <StatusInfo> through </StatusInfo>. If
		// either tag were absent, indexOf would return -1 and substring would throw.
		System.out.println(s.substring(s.indexOf("<StatusInfo>"),s.indexOf("</StatusInfo>")+13));
	}
}
