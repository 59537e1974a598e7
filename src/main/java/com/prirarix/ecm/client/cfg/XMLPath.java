/*
 * Holds the string names used to find elements in request and response XML and in settings. Dotted
 * paths such as those ending in _FULL are resolved from the message root. Bare names are resolved
 * relative to an element already found. The later lower-case names are keys such as host, port,
 * queue names and timeouts. Fields are public static Strings that callers read directly.
 */
package com.prirarix.ecm.client.cfg;

public final class XMLPath
{
  /**
   * The proxy overwrites this element with the client version from the manifest; when the request
   * has no such element, nothing is written.
   */
  public static String ESB_VERSION = "ESBHead.Version";
  /**
   * Read by both proxy entry points and by FTPMQController to choose how a request travels.
   * getStringValue is called on the result directly, so a request without this element fails with
   * an exception there.
   */
  public static String TRADE_CODE_FULL = "ESBBody.AppRequest.AppReqHead.TradeCode";
  public static String REQUEST_LEVEL_FULL = "ESBBody.AppRequest.AppReqBody.CommonReq.RequestLevel";
  public static String TOTAL_SIZE_FULL = "ESBBody.AppRequest.AppReqBody.CommonReq.TotalSize";
  /**
   * Its value prefixes resource object names, joined by a hyphen in ECMClientProxyImpl and by an
   * underscore in FTPMQController. It also names the FTP upload directory.
   */
  public static String EVENT_ID_FULL = "ESBBody.AppRequest.AppReqBody.CommonReq.EventID";
  public static String DOCUMENT_RES_OBJ_PATH_FULL = "ESBBody.AppRequest.AppReqBody.DocumentResObjPath";
  /**
   * Callers take every match through getElements and then look up RESOURCE_OBJECT_LIST relative to
   * each match.
   */
  public static String DOCUMENT_LIST_FULL = "ESBBody.AppRequest.AppReqBody.DocumentList";
  /**
   * Reached through DocumentList.Document, so it names the first document's list only.
   */
  public static String RESOURCE_OBJECT_LIST_FULL = "ESBBody.AppRequest.AppReqBody.DocumentList.Document.ResourceObjectList";
  public static String QUERY_CONDITION_KEY_FULL = "ESBBody.AppRequest.AppReqBody.QueryInfo.QueryCondition.Key";
  /**
   * Response path; its value is compared with Constant.MSG_TYPE_NORMAL before any objects are
   * received.
   */
  public static String MSG_TYPE_FULL = "ESBBody.AppResponse.AppRspHead.StatusInfo.MsgType";
  public static String MSG_RSP_SEQ = "ESBBody.AppResponse.AppRspBody.CommonRsp.ResponseSeq";
  /**
   * From here the names carry no root prefix and are looked up relative to an element already
   * found, for example RESOURCE_OBJECT_NAME under each resource object.
   */
  public static String RESOURCE_LIST = "ResourceList";
  public static String REQUEST_LEVEL = "RequestLevel";
  /**
   * Same value as REQUEST_LEVEL, so either constant resolves the same element.
   */
  public static String REQUEST_LEVEL1 = "RequestLevel";
  public static String RESOURCE = "Resource";
  /**
   * FTPMQController overwrites this for each resource with the path of the uploaded copy on the
   * FTP server.
   */
  public static String RESOURCE_OBJECT_FULL_NAME = "ResourceObjectFullName";
  public static String ANNOTATION_LIST = "AnnotationList";
  public static String ANNOTATION_FULL_NAME = "AnnotationFullName";
  public static String ANNOTATION_NAME = "AnnotationName";
  /**
   * Renamed in place before sending, with the event ID as prefix.
   */
  public static String RESOURCE_OBJECT_NAME = "ResourceObjectName";
  /**
   * Bare name, looked up under each DocumentList match; RSP_OBJ_LIST below holds the same string.
   */
  public static String RESOURCE_OBJECT_LIST = "ResourceObjectList";
  public static String CORRELATION_ID = "CorrelationID";
  public static String RESOURCE_OBJECT_BODY = "ResourceObjectBody";
  public static String RESOURCE_OBJECT = "ResourceObject";
  public static String NAME = "Name";
  public static String BATCH_PATH = "BatchPath";
  public static String RESOURCE_CONTENT = "ResourceContent";
  public static String CONTENT = "Content";
  public static String ESB_BODY = "ESBBody";
  /**
   * Starts below ESBBody, so it resolves from an ESBBody element, not from the root.
   */
  public static String APP_REQ_HEAD = "AppRequest.AppReqHead";
  public static String APP_RESPONSE = "AppResponse";
  public static String APP_RSP_HEAD = "AppRspHead";
  public static String REQ_SERIAL_NO = "ReqSerialNo";
  public static String STATUS_INFO = "StatusInfo";
  public static String MSG_TYPE = "MsgType";
  public static String TRADE_CODE = "TradeCode";
  public static String MSG_CODE = "MsgCode";
  public static String EVENT_ID = "EventID";
  public static String TOTAL_FILE = "TotalFile";
  public static String MSG_INFO = "MsgInfo";
  public static String TRADE_DATE = "TradeDate";
  public static String TRADE_TIME = "TradeTime";
  public static String RESERVED = "Reserved";
  public static String APP_RSP_BODY = "AppRspBody";
  public static String TRAN_START_TIMESTAMP = "TranStartTimeStamp";
  public static String TRAN_END_TIMESTAMP = "TranEndTimeStamp";
  /**
   * Read from a query response; only the value Constant.TRANS_MQ_DIRECT leads to objects being
   * received.
   */
  public static String TRANS_TYPE_FULL = "ESBBody.AppResponse.AppRspBody.TransmissionType";
  public static String DOCUMENT_PATH = "ESBBody.AppResponse.AppRspBody.Document.DocumentPath";
  public static String RSP_OBJ_LIST = "ResourceObjectList";
  public static String RSP_OBJ_LIST_FULL = "ESBBody.AppResponse.AppRspBody.Document.ResourceObjectList";

  public static String APP_REQ_BODY_FULL = "ESBBody.AppRequest.AppReqBody";
  public static String COMMON_REQ_FULL = "ESBBody.AppRequest.AppReqBody.CommonReq";

  /**
   * Differs from TRANS_TYPE only in letter case.
   */
  public static String SELECT_TYPE = "TransType";

  public static String PATH_CONFIG = "pathConfig";
  public static String USE_TEMP = "useTemp";
  public static String OBJ_PATH = "objectPath";
  public static String DEL_PATH = "deleteFileDir";

  public static String OBJ_TRANS = "objectTrans";
  public static String MAX_MQ_SEND = "maxMQSend";
  public static String MAX_PER_SEND = "maxPerSend";
  public static String TRANS_TYPE = "transType";

  public static String BASE64 = "Base64";
  public static String JMS_PROPERTY = "JMSProperty";
  public static String MQ_PROPERTY = "MQProperty";

  public static String MQ_MANAGERS = "MQManagers";
  public static String MQ_MANAGER = "MQManager";

  public static String WS_PROPERTY = "WSProperty";
  public static String FTP_PROPERTY = "FTPProperty";

  /**
   * WS_HOST, HOST and FTP_HOST all hold "host", and WS_PORT, PORT and FTP_PORT all hold "port", so
   * the choice among them does not change the string looked up.
   */
  public static String WS_HOST = "host";
  public static String WS_PORT = "port";
  public static String WS_SERVER_NAME = "wsName";

  public static String JMS_CONN_FACTORY = "connFactory";
  public static String HOST = "host";
  public static String PORT = "port";
  public static String CHANNEL = "channel";
  public static String QUEUE_MANAGER = "queueManager";
  public static String CCSID = "ccsid";
  public static String META_REQ_QUEUE = "metaReqQueue";
  public static String META_RSP_QUEUE = "metaRspQueue";
  public static String SDT_REQ_QUEUE = "sdtReqQueue";
  public static String SDT_RSP_QUEUE = "sdtRspQueue";
  public static String SDT_NonB64_REQ_QUEUE = "sdtNonB64ReqQueue";
  public static String SDT_NonB64_RSP_QUEUE = "sdtNonB64RspQueue";
  public static String SEGMENT_REQ_QUEUE = "segReqQueue";
  public static String SEGMENT_RSP_QUEUE = "segRspQueue";
  public static String SEGMENT_NONB64_REQ_QUEUE="segNonB64ReqQueue";
  public static String SEGMENT_NONB64_RSP_QUEUE="segNonB64RspQueue";
  public static String LDT_REQ_QUEUE = "ldtReqQueue";
  public static String LDT_RSP_QUEUE = "ldtRspQueue";
  public static String CONN_TIME_OUT = "connTimeOut";
  public static String MAX_CONNECTION = "maxConnection";
  public static String MAX_UNUSE_CONNN = "maxUnuseConn";
  public static String OPT_MSG_TIME_OUT = "optMsgTimeOut";

  public static String CYCLE_TIMES = "cycles";
  public static String SLEEP_TIME = "sleep";

  public static String OPERATION_LIST = "OperationList";
  public static String OPERATION_TYPE = "operationType";
  public static String TRADE_CODE_LIST = "tradeCodeList";

  public static String FTP_HOST = "host";
  public static String FTP_PORT = "port";
  public static String FTP_USER = "user";
  public static String FTP_PWD = "pwd";
  public static String FTP_ROOT_PATH = "rootpath";

  public static String CD_PROPERTY = "CDProperty";
  /**
   * Same strings as FTP_USER and FTP_PWD.
   */
  public static String CD_USER = "user";
  public static String CD_PWD = "pwd";
  
  public static String HttpURLs = "HttpURLs";
  public static String HealthCheck = "HealthCheck";
  public static String Timeout = "Timeout";
}
