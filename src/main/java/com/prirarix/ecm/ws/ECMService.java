package com.prirarix.ecm.ws;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is a remote port, so every operation declares RemoteException.
 */
public abstract interface ECMService
  extends Remote
{
  public abstract String metaSendObj(ECMRequest request)
    throws RemoteException;
  
  public abstract ECMResponse metaReceiveObj(String requestXml)
    throws RemoteException;
  
  public abstract String meta(String requestXml)
    throws RemoteException;
}
