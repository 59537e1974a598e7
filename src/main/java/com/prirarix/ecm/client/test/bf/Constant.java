/*
 * Holds the action type codes, the tag names read from the configuration file and the attribute
 * names filled into message templates, as static fields shared across this package.
 */
package com.prirarix.ecm.client.test.bf;

public final class Constant
{
	/**
	 * These codes are compared with the action values in the configuration; after an ECM message,
	 * only TP_SCAN leads on to a workflow message.
	 */
	public static int TP_SCAN = 1;
	public static int TP_ADD_MATERIAL = 2;
	public static int TP_RE_SCAN = 3;
	public static int TP_ADD_REPORT = 4;
	
	public static String FILE_CONFIG = "wfcfg.xml";
	public static String TAG_MQ_CONFIG = "mq-config";
	public static String TAG_HOST = "host";
	public static String TAG_QUEUE_MANAGER = "queue-manager";
	public static String TAG_CHANNEL = "channel";
	public static String TAG_PORT = "port";
	public static String TAG_CCSID = "ccsid";
	public static String TAG_QUEUE = "queue";
	public static String TAG_FILE_CFG_LIST = "file-config-list";
	public static String TAG_FILE_CONFIG = "file-config";
	public static String TAG_ACTION = "action";
	public static String TAG_ECM_FILE = "ecm-file";
	public static String TAG_WPS_FILE = "wps-file";
	public static String MSG_TYPE_EXCEPTION = "E";
	
	public static String TAG_BATCH_ID = "BatchID";
	public static String TAG_WPS_CASE_ID = "CaseID";
	public static String TAG_ECM_CASE_ID = "ECMCaseID";
	public static String TAG_DOC_ID = "ECMDocumentID";
	public static String TAG_TELLER_ID = "TellerID";
	public static String TAG_SHORT_NAME = "ResourceObjectName";
	public static String EXP_TYPE_ERROR = "Can't find correct type in configure.";
}
