/*
 * Remote operations of the service: send a request object, receive a response object, or exchange
 * XML strings.
 */
package com.prirarix.ecm.ws;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ECMService
  extends Remote
{
  public String metaSendObj(ECMRequest request)
    throws RemoteException;
  
  public ECMResponse metaReceiveObj(String requestXml)
    throws RemoteException;
  
  public String meta(String requestXml)
    throws RemoteException;
}
