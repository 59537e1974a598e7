package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.nk.tool.jm.Property;
import com.nk.tool.jm.mq.JMQProperty;
import com.nk.tool.xml.inf.DataElement;

import java.util.Map;

/**
 * base class for senders of object messages without base64 encoding
 */
public abstract class ObjectNonBase64Sender extends JMSender {
	
	/**
	 * send the both meta data and object data
	 * @param de	meta data
	 * @param objectList object map
	 * @param prop Property
	 * @param isFilePath whether files are path or stream.
	 */
    public void send(DataElement de,Map objectList,Property prop,boolean isFilePath) throws ClientProxyException
    {
    	long start=System.currentTimeMillis();
    	JMQProperty mqProperty=(JMQProperty)prop;
    	String messageId=new String(mqProperty.getMessageId());
    	
        byte[] bytes=reConstructRequest(de,objectList,messageId, isFilePath);
        send(bytes, mqProperty);
        ClientProxyLogger.getLogger().fatal("Send object message(Non base64) costs:"+(System.currentTimeMillis()-start)+"ms!");
    }

    /**
     * get object
     * 
     * @param prop	Property
     * @param isFilePath	true:lcoal output path, false :object output
     */
    public Map get(Property prop, boolean isFilePath) throws ClientProxyException
    {
    	long start=System.currentTimeMillis();
    	byte[] result=getBytes(prop);
    	Map resultMap=reConstructReply(result, isFilePath);
    	ClientProxyLogger.getLogger().fatal("Get object message(Non base64) costs:"+(System.currentTimeMillis()-start)+"ms!");
		return resultMap;
	}        
    
    /**
     * recombine the meta data and object data for sending
     * 
     * @param de	meta data
     * @param objectMap  object object map
     * @param seq	seq information which is used to recognize the message
     * @param isPath	true if the value of map is path, false if the value of map is the object byte[]
     * @return message bytes to send
     */
    protected abstract byte[] reConstructRequest(DataElement de,Map objectMap,String seq,boolean isPath) throws ClientProxyException;
    
    /**
     * recombine a map for the clients if needed
     * 
     * @param bytes message received from server
     * @param isPath true if the value of map is path, false if the value of map is the object byte[]
     * @return map of received objects
     */
    protected abstract Map reConstructReply(byte[] bytes,boolean isPath) throws ClientProxyException;
}
