/*
 * Implements ECMService by forwarding each call to a port obtained lazily, first through a JNDI
 * lookup when enabled and then through ECMServiceServiceLocator. The endpoint address is kept in
 * step with the port's stub property. Each business method and getECMService rebuild the port on
 * demand, for example after useJNDI clears it.
 */
package com.prirarix.ecm.ws;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

public class ECMServiceProxy
  implements ECMService
{
  private boolean _useJNDI = true;
  private String _endpoint = null;
  private ECMService __eCMService = null;
  
  public ECMServiceProxy()
  {
    _initECMServiceProxy();
  }
  
  private void _initECMServiceProxy()
  {
    // Naming and service errors are swallowed, so a failed lookup falls through to the locator
    // below.
    if (this._useJNDI) {
      try
      {
        InitialContext ctx = new InitialContext();
        this.__eCMService = ((ECMServiceService)ctx.lookup(
          "java:comp/env/service/ECMServiceService")).getECMService();
      }
      catch (NamingException e) {}catch (ServiceException e) {}
    }
    if (this.__eCMService == null) {
      try
      {
        this.__eCMService = new ECMServiceServiceLocator().getECMService();
      }
      catch (ServiceException e) {}
    }
    // A caller-set endpoint overrides the stub's address. Otherwise the stub's current address is
    // copied into _endpoint so that getEndpoint reports it. The port must be a javax.xml.rpc.Stub,
    // or these casts throw ClassCastException.
    if (this.__eCMService != null) {
      if (this._endpoint != null) {
        ((Stub)this.__eCMService)._setProperty("javax.xml.rpc.service.endpoint.address", this._endpoint);
      } else {
        this._endpoint = ((String)((Stub)this.__eCMService)._getProperty("javax.xml.rpc.service.endpoint.address"));
      }
    }
  }
  
  public void useJNDI(boolean useJNDI)
  {
    this._useJNDI = useJNDI;
    // Dropping the port makes the next call look it up again under the new setting.
    this.__eCMService = null;
  }
  
  public String getEndpoint()
  {
    return this._endpoint;
  }
  
  public void setEndpoint(String endpoint)
  {
    this._endpoint = endpoint;
    // With no port yet, the address is applied when _initECMServiceProxy next builds one.
    if (this.__eCMService != null) {
      ((Stub)this.__eCMService)._setProperty("javax.xml.rpc.service.endpoint.address", this._endpoint);
    }
  }
  
  public ECMService getECMService()
  {
    if (this.__eCMService == null) {
      _initECMServiceProxy();
    }
    return this.__eCMService;
  }
  
  public String metaSendObj(ECMRequest request)
    throws RemoteException
  {
    if (this.__eCMService == null) {
      _initECMServiceProxy();
    }
    return this.__eCMService.metaSendObj(request);
  }
  
  public ECMResponse metaReceiveObj(String requestXml)
    throws RemoteException
  {
    if (this.__eCMService == null) {
      _initECMServiceProxy();
    }
    return this.__eCMService.metaReceiveObj(requestXml);
  }
  
  public String meta(String requestXml)
    throws RemoteException
  {
    if (this.__eCMService == null) {
      _initECMServiceProxy();
    }
    return this.__eCMService.meta(requestXml);
  }
}
