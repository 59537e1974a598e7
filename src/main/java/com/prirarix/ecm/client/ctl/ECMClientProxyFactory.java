/*
 * Chooses one controller when the class loads by matching SystemConfig.selectType
 * case-insensitively against MQ, JMS, SOAP, FTPMQ and HTTP. It gives that same controller to every
 * proxy createProxy returns.
 */
package com.prirarix.ecm.client.ctl;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.cfg.SystemConfig;

public class ECMClientProxyFactory
{
  private static ECMClientController ecmController = null;

  private static ECMClientProxyFactory factory = new ECMClientProxyFactory();

  static
  {
    // Any other value leaves ecmController null, and proxies are still built with it; a null
    // selectType throws during class loading.
    String selectType = SystemConfig.selectType;
    if (selectType.equalsIgnoreCase("MQ")) {
      ecmController = new MQController();
    }
    if (selectType.equalsIgnoreCase("JMS")) {
      ecmController = new JMSController();
    }
    if (selectType.equalsIgnoreCase("SOAP"))
    {
      ecmController = new WSController();
    }

    if (selectType.equalsIgnoreCase("FTPMQ"))
    {
      ecmController = new FTPMQController();
    }
    
    if (selectType.equalsIgnoreCase("HTTP"))
    {
      ecmController = new HttpController();
    }
    
  }

  public static ECMClientProxyFactory getFactory()
  {
    return factory;
  }

  /**
   * Each call returns a new proxy object.
   */
  public static ECMClientProxy createProxy()
  {
    ECMClientProxyImpl clientProxy = new ECMClientProxyImpl();
    clientProxy.setECMClientController(ecmController);
    return clientProxy;
  }
}
