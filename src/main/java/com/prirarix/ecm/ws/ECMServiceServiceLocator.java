/*
 * Client-side locator that hands out a stub for the single ECMService port. The endpoint comes
 * from a per-context override when one is set for that port name, otherwise from a fixed default
 * address. getECMService turns the endpoint into a URL, has the superclass build the stub class
 * named by a string, and then applies the configurable descriptor port name to it. Port lookups,
 * the port set and the call objects all key on the same port name, and the port-to-namespace map
 * and the port set are built lazily on first use and cached in fields.
 */
package com.prirarix.ecm.ws;

import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

public class ECMServiceServiceLocator extends AgnosticService implements GeneratedService, ECMServiceService
{
    public ECMServiceServiceLocator() {
        // This service QName matches the ServiceQName option set on every operation description.
        super(QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMServiceService"));
        this.context.setLocatorName("com.prirarix.ecm.ws.ECMServiceServiceLocator");
    }
    
    public ECMServiceServiceLocator(final ServiceContext serviceContext) {
        // A caller-supplied context may already hold endpoint overrides, which
        // getECMServiceAddress reads.
        super(serviceContext);
        this.context.setLocatorName("com.prirarix.ecm.ws.ECMServiceServiceLocator");
    }
    
    public String getECMServiceAddress() {
        // With no override map, or a map without an "ECMService" entry, the fixed default address
        // is used.
        if (this.context.getOverriddingEndpointURIs() == null) {
            return ECMService_address;
        }
        final String overriddingEndpoint = (String) this.context.getOverriddingEndpointURIs().get("ECMService");
        if (overriddingEndpoint != null) {
            return overriddingEndpoint;
        }
        return ECMService_address;
    }
    
    public String getECMServiceWSDDPortName() {
        return this.ECMServiceWSDDPortName;
    }
    
    public void setECMServiceWSDDPortName(final String ecmServiceWSDDPortName) {
        // setPortNamePrefix also overwrites this value; it is read when a stub is created, so it
        // must be set before getECMService, and stubs that already exist keep the old name.
        this.ECMServiceWSDDPortName = ecmServiceWSDDPortName;
    }
    
    public ECMService getECMService() throws ServiceException {
        URL endpoint;
        try {
            // A malformed address makes this method return null instead of throwing, and
            // getPort(Class) passes that null on to its caller.
            endpoint = new URL(this.getECMServiceAddress());
        }
        catch (MalformedURLException e) {
            return null;
        }
        return this.getECMService(endpoint);
    }
    
    public ECMService getECMService(final URL portAddress) throws ServiceException {
        // The stub class is named as a string for the superclass to resolve; the namespace
        // argument is the SOAP binding namespace from getPort2NamespaceMap, and the result is cast
        // to ECMService.
        final ECMService stub = (ECMService)this.getStub(this.ECMServicePortName, (String) this.getPort2NamespaceMap().get(this.ECMServicePortName), ECMService.class, "com.prirarix.ecm.ws.ECMServiceSoapBindingStub", portAddress.toString());
        if (stub instanceof Stub) {
            ((Stub)stub).setPortName(this.ECMServiceWSDDPortName);
        }
        return stub;
    }
    
    public Remote getPort(final Class serviceEndpointInterface) throws ServiceException {
        try {
            // True when the argument is ECMService or a subtype of it; a broader type such as
            // Remote.class falls through to the exception below.
            if (ECMService.class.isAssignableFrom(serviceEndpointInterface)) {
                return this.getECMService();
            }
        }
        catch (Throwable t) {
            // Any failure while building the stub, including a ServiceException, is wrapped in a
            // new ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("WSWS3273E: \u9519\u8bef\uff1a\u63a5\u53e3\u6ca1\u6709\u5b58\u6839\u5b9e\u73b0\uff1a  " + ((serviceEndpointInterface == null) ? "null" : serviceEndpointInterface.getName()));
    }
    
    public Remote getPort(final QName portName, final Class serviceEndpointInterface) throws ServiceException {
        // Only the local part is compared, so a port QName in any namespace whose local part is
        // "ECMService" matches.
        final String inputPortName = portName.getLocalPart();
        if ("ECMService".equals(inputPortName)) {
            return this.getECMService();
        }
        throw new ServiceException();
    }
    
    public void setPortNamePrefix(final String prefix) {
        // For example, the prefix "app" yields the descriptor port name "app/ECMService".
        this.ECMServiceWSDDPortName = prefix + "/" + this.ECMServicePortName;
    }
    
    public QName getServiceName() {
        return QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMServiceService");
    }
    
    protected synchronized Map getPort2NamespaceMap() {
        // Synchronized lazy initialization, so concurrent first calls build a single map; its one
        // key is the port name.
        if (this.port2NamespaceMap == null) {
            (this.port2NamespaceMap = new HashMap()).put("ECMService", "http://schemas.xmlsoap.org/wsdl/soap/");
        }
        return this.port2NamespaceMap;
    }
    
    public Iterator getPorts() {
        // Built once from the keys of the namespace map, each placed in the service's namespace,
        // which gives a single QName whose local part is "ECMService".
        if (this.ports == null) {
            this.ports = new HashSet();
            final String serviceNamespace = this.getServiceName().getNamespaceURI();
            final Iterator i = this.getPort2NamespaceMap().keySet().iterator();
            while (i.hasNext()) {
                this.ports.add(QNameTable.createQName(serviceNamespace, (String)i.next()));
            }
        }
        return this.ports.iterator();
    }
    
    public Call[] getCalls(final QName portName) throws ServiceException {
        if (portName == null) {
            throw new ServiceException("WSWS3062E: \u9519\u8bef\uff1aportName \u4e0d\u5e94\u4e3a null\u3002");
        }
        if (portName.getLocalPart().equals("ECMService")) {
            // Returns one Call per operation, in the order metaSendObj, metaReceiveObj, meta, each
            // created from the operation name and the local name of its input message.
            return new Call[] { this.createCall(portName, "metaSendObj", "metaSendObjRequest"), this.createCall(portName, "metaReceiveObj", "metaReceiveObjRequest"), this.createCall(portName, "meta", "metaRequest") };
        }
        throw new ServiceException("WSWS3062E: \u9519\u8bef\uff1aportName \u4e0d\u5e94\u4e3a null\u3002");
    }
    
    /**
     * Default endpoint, returned by getECMServiceAddress whenever the context has no override for
     * "ECMService".
     */
    private final String ECMService_address = "http://localhost:9080/ECMWebServices/services/ECMService";
    private String ECMServicePortName = "ECMService";
    private String ECMServiceWSDDPortName = "ECMService";
    private HashSet ports = null;
    private Map port2NamespaceMap = null;
}
