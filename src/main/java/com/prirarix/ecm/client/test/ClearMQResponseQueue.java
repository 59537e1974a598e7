/*
 * Empties the client's response queues. It connects to each configured MQ queue manager and takes
 * messages off every queue in respQueues until a get fails. Connection settings live in the static
 * MQEnvironment fields, so getMQQueueManager must set them before it constructs each
 * MQQueueManager. A pool token is registered per manager and removed in clearRspMQ's finally
 * block. Errors are printed instead of thrown, so a failure on one queue or manager moves on to
 * the next.
 */
package com.prirarix.ecm.client.test;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPoolToken;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.nk.tool.jm.mq.MQManagerProperties;

import java.util.Arrays;

public class ClearMQResponseQueue {
	
	public static String[] respQueues = new String[6];
	
	public static MQManagerProperties[] props;
	
	
	
	/**
	 * Wait interval for each get. At zero the get does not wait, so the drain loop ends as soon as
	 * the queue is empty.
	 */
	private static final int interval = 0;
	static{
		respQueues[0] = SystemConfig.metaRspQueue;
		respQueues[1] = SystemConfig.sdtRspQueue;
		respQueues[2] = SystemConfig.sdtNonB64RspQueue;
		respQueues[3] = SystemConfig.ldtRspQueue;
		respQueues[4] = SystemConfig.segmentRspQueue;
		respQueues[5] = SystemConfig.segmentNonB64RspQueue;
		int propLen=1;
		MQManagerProperties propTemp = SystemConfig.getMQManager();
		while(propTemp != SystemConfig.getMQManager()){
			propLen++;
		}
		props = new MQManagerProperties[propLen];
		for(int i=0;i<propLen;i++){
			props[i] = SystemConfig.getMQManager();
		}
		System.out.println(Arrays.toString(props));
	}
	
	public MQQueueManager getMQQueueManager(MQManagerProperties prop,MQPoolToken token) throws MQException{
		/******************************************************************
		 * Properties for the MQ Environment.
		 */
		MQEnvironment.hostname = prop.getHostname();
		MQEnvironment.channel = prop.getChannel();
		MQEnvironment.CCSID = prop.getCcsid();
		MQEnvironment.port = prop.getPort();
		MQEnvironment.properties.put("transport", "MQSeries");
		
		MQEnvironment.addConnectionPoolToken(token);
		MQQueueManager queMgr = new MQQueueManager(prop.getQManager());
		
		return queMgr;
	}
	
	public void receiveMQ(MQQueueManager queMgr,String rspQueue){
		MQQueue respQueue = null;
		// input shared + fail if quiescing
		int openOptions = MQConstants.MQOO_INPUT_SHARED | MQConstants.MQOO_FAIL_IF_QUIESCING;
		try {
			respQueue = queMgr.accessQueue(rspQueue, openOptions);
			MQGetMessageOptions getOptions = new MQGetMessageOptions();
			// wait + syncpoint
			getOptions.options = getOptions.options + MQConstants.MQGMO_WAIT + MQConstants.MQGMO_SYNCPOINT;
			getOptions.waitInterval = interval;
			
			// drain the queue until get fails (e.g. no more messages)
			for(;;){
				MQMessage message = new MQMessage();
				// Each message is taken under syncpoint and committed at once, so every removal
				// becomes permanent on its own rather than in one unit of work.
				respQueue.get(message,getOptions);
				queMgr.commit();
			}
			
			
		} catch (MQException e) {
			// Reached when a get fails, normally because the queue is empty; this is the drain
			// loop's only exit.
			e.printStackTrace();
		} finally{
			if(respQueue!=null){
				try {
					respQueue.close();respQueue=null;
				} catch (MQException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * If a connection fails, all six queues of that manager are skipped, but the token is still
	 * removed.
	 */
	public void clearRspMQ(){
		
		
		for(int i=0;i<props.length;i++){
			MQPoolToken token = new MQPoolToken();
			MQQueueManager queMgr = null;
			try {
				queMgr = getMQQueueManager(props[i],token);
				
				for(int j=0;j<respQueues.length;j++){
					receiveMQ(queMgr, respQueues[j]);
				}
			} catch (MQException e1) {
				e1.printStackTrace();
			} finally{
				if(queMgr!=null){
					try {
						queMgr.close();queMgr=null;
					} catch (MQException e) {
						e.printStackTrace();
					}
				}
				if(token!=null){
					MQEnvironment.removeConnectionPoolToken(token);
				}
			}
		}
	}
	
	
	public static void main(String[] args) {
		ClearMQResponseQueue clearMQ = new ClearMQResponseQueue();
		clearMQ.clearRspMQ();
	}

}
