package com.prirarix.ecm.ws;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * Port factory. The URL overload binds the port to the given address.
 */
public abstract interface ECMServiceService
  extends Service
{
  public abstract ECMService getECMService()
    throws ServiceException;
  
  public abstract String getECMServiceAddress();
  
  public abstract ECMService getECMService(URL portAddress)
    throws ServiceException;
}
