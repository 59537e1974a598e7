/*
 * Loads the MQ connection settings and the message template file pairs for each action from the
 * XML configuration, once, in a static initializer. The results go into public static fields that
 * the sender classes read directly, so first use of any member triggers the load.
 */
package com.prirarix.ecm.client.test.bf;

import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.NKUtility;
import com.nk.tool.xml.inf.DataElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Configure
{
	public static String host = null;
	public static String channel = null;
	public static int port;
	public static String queueManager = null;
	public static int ccsid;
	public static String queue = null;
	/**
	 * Maps each action code, boxed as an Integer, to its MessageFile; the callers look it up by
	 * message type and reject any type not found here.
	 */
	public static Map files;
	
	static {
		init();
	}
	
	private static void init(){
		// If reading or parsing fails, loading the class fails with the cause.
		try{
			byte[] buffer= NKUtility.readFile(Constant.FILE_CONFIG);
			String xmlString = new String(buffer);
			DataElement root = null;
			root = XmlManager.parse(xmlString);
			DataElement mqConfig = root.getElement(Constant.TAG_MQ_CONFIG);
			host = mqConfig.getElement(Constant.TAG_HOST).getStringValue();
			queueManager = mqConfig.getElement(Constant.TAG_QUEUE_MANAGER).getStringValue();
			channel = mqConfig.getElement(Constant.TAG_CHANNEL).getStringValue();
			port = mqConfig.getElement(Constant.TAG_PORT).getIntValue();
			ccsid = mqConfig.getElement(Constant.TAG_CCSID).getIntValue();
			queue = mqConfig.getElement(Constant.TAG_QUEUE).getStringValue();
			// Every child of the list element is read as a file entry, whatever its tag; when two
			// entries share an action, the later one replaces the earlier in the map.
			Iterator filesConfig = root.getElement(Constant.TAG_FILE_CFG_LIST).getElements().iterator();
			files = new HashMap();
			while(filesConfig.hasNext()){
				DataElement fileConfig = (DataElement)filesConfig.next();
				int action = fileConfig.getElement(Constant.TAG_ACTION).getIntValue();
				Integer key = new Integer(action);
				MessageFile mf = new MessageFile(action,
						fileConfig.getElement(Constant.TAG_ECM_FILE).getStringValue(),
						fileConfig.getElement(Constant.TAG_WPS_FILE).getStringValue());
				files.put(key,mf);
			}
		}catch(Exception e){
			throw new IllegalStateException("cannot load " + Constant.FILE_CONFIG, e);
		}
	}

}
