/*
 * Transport contract: executeOperation sends a request with its objects and returns a map the
 * proxy reads the response from; getProtocol names the transport for logging.
 */
package com.prirarix.ecm.client.ctl;

import com.prirarix.ecm.client.exp.ClientProxyException;
import com.nk.tool.xml.inf.DataElement;

import java.util.Map;

public interface ECMClientController
{
  public Map executeOperation(String requestXml, DataElement metaData, Map objectList, boolean isFilePath)
    throws ClientProxyException;

  public String getProtocol();
}
