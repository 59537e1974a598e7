/*
 * Holds codes compared against request and response values: trade codes, MsgType values,
 * transmission types and the DOC_ID and ObjVers keys. It also holds MAP_KEY_MSG, under which a
 * controller's result map carries the response XML.
 */
package com.prirarix.ecm.client.ctl;

public final class Constant
{
  public static String TRD_QUERY = "CMQuery";
  public static String TRD_CASE_QUERY = "CMCaseQry";
  public static String TRD_DELETE = "CMDelete";
  public static String TRD_CASE_UPDATE = "CMUpdateCase";
  public static String TRD_CASE_DIC = "CMDic";
  public static String KEY_DOC_ID = "DOC_ID";
  public static String KEY_OBJ_VER = "ObjVers";
  /**
   * The only transmission type for which FTPMQController receives objects.
   */
  public static String TRANS_MQ_DIRECT = "MQ/DIRECTORY";
  public static String TRANS_MQ_BASE64 = "MQ/BASE64";
  public static String TRANS_MQ_SEGMENT = "MQ/SEGMENT";
  public static String TRANS_MQ_SEG_BASE64 = "MQ/SEG/BASE64";
  public static String TRANS_CD = "CD";
  public static String MAP_KEY_MSG = "Message";
  public static String MSG_TYPE_ERR = "E";
  public static String MSG_TYPE_NORMAL = "N";
  public static String REQ_SYNCHRONIZATION = "1";
}
