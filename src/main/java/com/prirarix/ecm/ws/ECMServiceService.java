/*
 * Service factory for ECMService ports, at the default address or at a given URL, plus that
 * default address.
 */
package com.prirarix.ecm.ws;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ECMServiceService
  extends Service
{
  public ECMService getECMService()
    throws ServiceException;
  
  public String getECMServiceAddress();
  
  public ECMService getECMService(URL portAddress)
    throws ServiceException;
}
