/*
 * Implements the client proxy. It parses request XML, writes the client version into the header
 * and hands the re-serialized request to the controller set by the factory. The synchronous calls
 * time each exchange and log the StatusInfo fragment of the reply. When the controller raises an
 * ECMException, the parsed request tree itself is turned into the reply. Asynchronous calls pass
 * the raw XML to AsynProcessor with the same controller. FTP uploads open a new connection from
 * SystemConfig settings on every call.
 */
package com.prirarix.ecm.client.ctl;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.asyn.AsynProcessor;
import com.prirarix.ecm.client.asyn.Callback;
import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.ECMException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.AinManifest;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.Utility;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.ftp.FtpClient;
import com.nk.tool.ftp.FtpClientEDTImpl;
import com.nk.tool.ftp.FtpException;
import com.nk.tool.xml.inf.DataElement;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ECMClientProxyImpl
  implements ECMClientProxy
{
  /**
   * Set by ECMClientProxyFactory.createProxy; while it is null, each synchronous operation ends in
   * a ClientProxyException.
   */
  private ECMClientController ecmController = null;
  private Logger log = ClientProxyLogger.getLogger();

  public void setECMClientController(ECMClientController controller)
  {
    this.ecmController = controller;
  }

  public ECMClientController getECMClientController()
  {
    return this.ecmController;
  }

  /**
   * Code outside this package and its subclasses must obtain instances through
   * ECMClientProxyFactory.createProxy, which also sets the controller.
   */
  protected ECMClientProxyImpl()
  {
  }

  /**
   * Parses the request, stamps the client version, then delegates to the controller. An
   * ECMException becomes an error response built on the request with MsgType "E". Any other
   * Throwable is logged and thrown as a ClientProxyException.
   */
  public Map executeECMOperation(String requestXml, Map objectList, boolean isFilePath)
    throws ClientProxyException
  {
    long start = System.currentTimeMillis();

    this.log.info("start ECMClientProxy.executeECMOperation(String,Map,boolean) with xml:\n" + requestXml);

    Map result = null;
    // Declared outside the try so the ECMException handler can write the error code into the same
    // parsed request.
    DataElement metaData = null;
    try {
      metaData = XmlManager.parse(requestXml);

      injectECMClientProxyVersion(metaData);

      // The tree is serialized again here, so the version written just above is part of the text
      // sent.
      result = this.ecmController.executeOperation(metaData.toString(), 
        metaData, objectList, isFilePath);

      // The response must contain a StatusInfo element. The extra 13 is the length of
      // "</StatusInfo>", so the closing tag is kept.
      String resultMsg = (String)result.get(Constant.MAP_KEY_MSG);
      // A reply without both tags makes substring throw, and the Throwable handler then reports a
      // ClientProxyException even though the exchange completed. Fatal is the highest log4j level,
      // so this timing line prints unless logging is switched off.
      this.log.fatal("ECMClientProxy.executeECMOperation(String,Map,boolean) with " + this.ecmController.getProtocol()
        + " protocol costs: "
        + (System.currentTimeMillis() - start)
        + "(ms)"
        + ":trade status:"
        + resultMsg.substring(resultMsg.indexOf("<StatusInfo>"), resultMsg.indexOf("</StatusInfo>") + 13));
    }
    catch (ECMException e)
    {
      this.log.error("", e);
      String[] strings = { "E", e.getMessage() };
      Utility.constructElement(metaData, e.getCode(), strings);
      String xmlErr = null;
      try {
        // Serializing the error tree can itself fail, and that failure is thrown rather than
        // returned as a reply.
        xmlErr = XmlManager.construct(metaData);
      } catch (XmlException e1) {
        this.log.error("", e1);
        throw new ClientProxyException(e1.getMessage());
      }
      // A fresh map holding only the error XML under MAP_KEY_MSG.
      result = new HashMap();
      result.put(Constant.MAP_KEY_MSG, xmlErr);
    } catch (Throwable t) {
      this.log.error("", t);
      throw new ClientProxyException(t);
    }
    return result;
  }

  /**
   * String-only variant. It renames resource objects, builds the object map from the XML itself,
   * and always passes isFilePath as true. A non-ECMException failure is thrown as a
   * ClientProxyException.
   */
  public String executeECMOperation(String requestXml)
    throws ClientProxyException
  {
    long start = System.currentTimeMillis();

    this.log.info("start ECMClientProxy.executeECMOperation(String) with xml:\n" + requestXml);

    DataElement metaData = null;
    Map files = null;
    try
    {
      // Parsing, version stamping and renaming happen in one call.
      metaData = updateResourceObjectName(requestXml);
      String tradeCode = metaData.getElement(XMLPath.TRADE_CODE_FULL).getStringValue();
      // Only trades that send metadata and objects get a file map. For other trades files stays
      // null and the controller receives null.
      if (Utility.isSendMetaAndObject(tradeCode)) {
        files = Utility.parserObjectList(metaData.toString());
      }
      Map resultHash = this.ecmController.executeOperation(metaData.toString(), 
        metaData, files, true);

      String resultMessage = (String)resultHash.get(Constant.MAP_KEY_MSG);
      this.log.fatal("ECMClientProxy.executeECMOperation(String) with " + this.ecmController.getProtocol()
        + " protocol costs: "
        + (System.currentTimeMillis() - start)
        + "(ms)"
        + ":trade status:"
        + resultMessage.substring(resultMessage.indexOf("<StatusInfo>"), resultMessage.indexOf("</StatusInfo>") + 13));

      return resultMessage;
    } catch (ECMException e) {
      this.log.error("", e);
      String[] strings = { "E", e.getMessage() };
      Utility.constructElement(metaData, e.getCode(), strings);
      String xmlErr = null;
      try {
        xmlErr = XmlManager.construct(metaData);
        return xmlErr;
      } catch (XmlException e1) {
        this.log.error("", e1);
        throw new ClientProxyException(e1.getMessage());
      }
    } catch (Throwable t) {
      this.log.error("", t);
      throw new ClientProxyException(t);
    }
  }

  /**
   * No parsing or version stamping happens here; the XML goes to AsynProcessor exactly as given.
   */
  public void asynExecuteECMOperation(String xml, Callback cb)
  {
    AsynProcessor.execute(this.ecmController, xml, cb);
  }

  /**
   * Creates dir below the FTP root, uploads into it and returns the FtpClient result. If quitting
   * fails, that throws too, and from finally it replaces any exception already being thrown.
   */
  public boolean uploadFiles(List<File> files, String dir)
    throws ClientProxyException
  {
    boolean success = false;
    FtpClient ftp = null;
    try {
      // If connecting, logging in or changing directory fails, ftp stays null and quit is not
      // attempted.
      ftp = getFtpClient();

      ftp.mkDir(dir);

      success = ftp.uploadFiles(files, dir);
    } catch (FtpException e) {
      this.log.error("", e);
      throw new ClientProxyException(e.getLocalizedMessage());
    }
    finally {
      if (ftp != null)
        try {
          ftp.quit();
        } catch (FtpException e) {
          this.log.warn("", e);
          throw new ClientProxyException(e.getLocalizedMessage());
        }
    }
    return success;
  }

  /**
   * For object-carrying trades other than ANNOTATE, each ResourceObjectName gets the event ID and
   * a hyphen as prefix. For example, event ID E1 and name a.pdf give E1-a.pdf. Other trades come
   * back parsed and stamped only.
   */
  public static DataElement updateResourceObjectName(String req)
    throws XmlException
  {
    DataElement metaData = XmlManager.parse(req);

    injectECMClientProxyVersion(metaData);

    String tradeCode = metaData.getElement(XMLPath.TRADE_CODE_FULL)
      .getStringValue();
    // Read before the trade check, so EventID must exist for every trade, not only for those
    // renamed.
    String eventId = metaData.getElement(XMLPath.EVENT_ID_FULL)
      .getStringValue();
    if ((Utility.isSendMetaAndObject(tradeCode)) && (!tradeCode.equals("ANNOTATE")))
    {
      Iterator docs = metaData.getElements(
        XMLPath.DOCUMENT_LIST_FULL).iterator();
      while (docs.hasNext()) {
        DataElement doc = (DataElement)docs.next();
        Iterator res = doc.getElements(
          XMLPath.RESOURCE_OBJECT_LIST).iterator();
        while (res.hasNext()) {
          DataElement resObj = (DataElement)res.next();
          // Null entries are skipped, but each non-null resource object must have a
          // ResourceObjectName child or getStringValue fails.
          if (resObj == null) {
            continue;
          }
          DataElement resName = resObj.getElement(XMLPath.RESOURCE_OBJECT_NAME);
          String srcName = resName.getStringValue();
          resName.setValue(eventId + "-" + srcName);
        }
      }

      return metaData;
    }
    return metaData;
  }

  private static void injectECMClientProxyVersion(DataElement de)
    throws XmlException
  {
    String ver = AinManifest.getVersion();
    DataElement version = de.getElement(XMLPath.ESB_VERSION);
    if (version != null) {
      version.setValue(ver);
    }
  }

  /**
   * Connects, logs in and changes to ftpRootPath, so a relative dir passed to uploadFiles lands
   * below that root.
   */
  private FtpClient getFtpClient()
    throws FtpException
  {
    FtpClient ftpClient = new FtpClientEDTImpl();
    ftpClient.initFfpClient(SystemConfig.ftpHost, SystemConfig.ftpPort);
    ftpClient.login(SystemConfig.ftpUser, SystemConfig.ftpPwd);
    ftpClient.cd(SystemConfig.ftpRootPath);
    return ftpClient;
  }
}
