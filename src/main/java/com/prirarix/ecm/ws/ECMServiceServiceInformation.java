/*
 * Describes the SOAP contract of a single port to the web services runtime. A static initializer
 * builds two shared, read-only maps once per class load. The first maps a port name to a map from
 * operation name to a list of OperationDesc; the second maps an XML schema type QName to a Java
 * class. Three private factory methods each assemble one operation's parameter, return and fault
 * descriptions plus its binding options. The public methods only read the two static maps, so
 * every instance sees the same data, and lookups for an unknown port, operation or type return
 * null instead of throwing.
 */
package com.prirarix.ecm.ws;

import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class ECMServiceServiceInformation implements ServiceInformation {
    /**
     * Port name to (operation name to List of OperationDesc); a list per operation name leaves
     * room for overloads, though each list built here holds exactly one entry.
     */
    private static Map operationDescriptions;
    /**
     * XML schema type QName to the Java class the runtime binds that type to; it covers the
     * complex request and response types and the array types they use.
     */
    private static Map typeMappings;

    static {
        // Runs at class load, before any instance method can read the maps; the two initializers
        // do not depend on each other.
        initOperationDescriptions();
        initTypeMappings();
    }

    private static void initOperationDescriptions() {
        // Filled as a mutable HashMap first and only replaced by an unmodifiable view after every
        // put, since putting into the view would throw UnsupportedOperationException.
        ECMServiceServiceInformation.operationDescriptions = new HashMap();
        final Map portOperations = new HashMap();
        final List metaOps = new ArrayList();
        // Each key is the same string as the first constructor argument of its OperationDesc,
        // which is what the two-argument lookup matches on.
        portOperations.put("meta", metaOps);
        final OperationDesc metaOp = createMetaOperation();
        metaOps.add(metaOp);
        final List metaReceiveObjOps = new ArrayList();
        portOperations.put("metaReceiveObj", metaReceiveObjOps);
        final OperationDesc metaReceiveObjOp = createMetaReceiveObjOperation();
        metaReceiveObjOps.add(metaReceiveObjOp);
        final List metaSendObjOps = new ArrayList();
        portOperations.put("metaSendObj", metaSendObjOps);
        final OperationDesc metaSendObjOp = createMetaSendObjOperation();
        metaSendObjOps.add(metaSendObjOp);
        // "ECMService" is the only port registered, and it is the same port name the locator uses.
        ECMServiceServiceInformation.operationDescriptions.put("ECMService", portOperations);
        ECMServiceServiceInformation.operationDescriptions = Collections.unmodifiableMap(ECMServiceServiceInformation.operationDescriptions);
    }

    private static OperationDesc createMetaOperation() {
        OperationDesc metaOp = null;
        // One input element named "requestXml" with an empty namespace, typed as XSD string and
        // bound to String.
        final ParameterDesc[] params = { new ParameterDesc(QNameTable.createQName("", "requestXml"), ParameterDesc.IN, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false, false, false, true, false) };
        params[0].setOption("partName", "string");
        params[0].setOption("partQNameString", "{http://www.w3.org/2001/XMLSchema}string");
        // The return element "metaReturn" is also an XSD string bound to String; only the element
        // name separates it from the other operations' returns.
        final ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("", "metaReturn"), ParameterDesc.OUT, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, true, false, false, false, true, false);
        returnDesc.setOption("partName", "string");
        returnDesc.setOption("partQNameString", "{http://www.w3.org/2001/XMLSchema}string");
        // An empty array means the operation declares no typed SOAP faults.
        final FaultDesc[] faults = new FaultDesc[0];
        metaOp = new OperationDesc("meta", QNameTable.createQName("http://ws.ecm.prirarix.com", "meta"), params, returnDesc, faults, null);
        // These options link the operation to its request and response messages, service and port
        // type; the message names follow the pattern operation name plus "Request" or "Response".
        metaOp.setOption("inputMessageQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaRequest"));
        metaOp.setOption("outputName", "metaResponse");
        metaOp.setOption("targetNamespace", "http://ws.ecm.prirarix.com");
        metaOp.setOption("buildNum", "cf10631.06");
        metaOp.setOption("ServiceQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMServiceService"));
        metaOp.setOption("outputMessageQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaResponse"));
        metaOp.setOption("inputName", "metaRequest");
        metaOp.setOption("usingAddressing", "false");
        metaOp.setOption("portTypeQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMService"));
        // Wrapped style: the parameters travel as children of an element named after the operation
        // instead of as separate body parts.
        metaOp.setStyle(Style.WRAPPED);
        return metaOp;
    }

    private static OperationDesc createMetaReceiveObjOperation() {
        OperationDesc metaReceiveObjOp = null;
        final ParameterDesc[] params = { new ParameterDesc(QNameTable.createQName("", "requestXml"), ParameterDesc.IN, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false, false, false, true, false) };
        params[0].setOption("partName", "string");
        params[0].setOption("partQNameString", "{http://www.w3.org/2001/XMLSchema}string");
        // Same input as meta, but the return is the complex ECMResponse type, which must also be
        // registered in typeMappings so the runtime can resolve its class.
        final ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("", "metaReceiveObjReturn"), ParameterDesc.OUT, QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMResponse"), ECMResponse.class, true, false, false, false, true, false);
        returnDesc.setOption("partName", "ECMResponse");
        returnDesc.setOption("partQNameString", "{http://ws.ecm.prirarix.com}ECMResponse");
        final FaultDesc[] faults = new FaultDesc[0];
        metaReceiveObjOp = new OperationDesc("metaReceiveObj", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaReceiveObj"), params, returnDesc, faults, null);
        metaReceiveObjOp.setOption("inputMessageQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaReceiveObjRequest"));
        metaReceiveObjOp.setOption("outputName", "metaReceiveObjResponse");
        metaReceiveObjOp.setOption("targetNamespace", "http://ws.ecm.prirarix.com");
        metaReceiveObjOp.setOption("buildNum", "cf10631.06");
        metaReceiveObjOp.setOption("ServiceQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMServiceService"));
        metaReceiveObjOp.setOption("outputMessageQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaReceiveObjResponse"));
        metaReceiveObjOp.setOption("inputName", "metaReceiveObjRequest");
        metaReceiveObjOp.setOption("usingAddressing", "false");
        metaReceiveObjOp.setOption("portTypeQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMService"));
        metaReceiveObjOp.setStyle(Style.WRAPPED);
        return metaReceiveObjOp;
    }

    private static OperationDesc createMetaSendObjOperation() {
        OperationDesc metaSendObjOp = null;
        // The reverse of metaReceiveObj: it takes the complex ECMRequest under the element name
        // "request" and returns a plain XSD string.
        final ParameterDesc[] params = { new ParameterDesc(QNameTable.createQName("", "request"), ParameterDesc.IN, QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMRequest"), ECMRequest.class, false, false, false, false, true, false) };
        params[0].setOption("partName", "ECMRequest");
        params[0].setOption("partQNameString", "{http://ws.ecm.prirarix.com}ECMRequest");
        final ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("", "metaSendObjReturn"), ParameterDesc.OUT, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, true, false, false, false, true, false);
        returnDesc.setOption("partName", "string");
        returnDesc.setOption("partQNameString", "{http://www.w3.org/2001/XMLSchema}string");
        // No typed faults are declared here either.
        final FaultDesc[] faults = new FaultDesc[0];
        metaSendObjOp = new OperationDesc("metaSendObj", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaSendObj"), params, returnDesc, faults, null);
        metaSendObjOp.setOption("inputMessageQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaSendObjRequest"));
        metaSendObjOp.setOption("outputName", "metaSendObjResponse");
        metaSendObjOp.setOption("targetNamespace", "http://ws.ecm.prirarix.com");
        metaSendObjOp.setOption("buildNum", "cf10631.06");
        metaSendObjOp.setOption("ServiceQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMServiceService"));
        metaSendObjOp.setOption("outputMessageQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "metaSendObjResponse"));
        metaSendObjOp.setOption("inputName", "metaSendObjRequest");
        metaSendObjOp.setOption("usingAddressing", "false");
        metaSendObjOp.setOption("portTypeQName", QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMService"));
        metaSendObjOp.setStyle(Style.WRAPPED);
        return metaSendObjOp;
    }

    private static void initTypeMappings() {
        ECMServiceServiceInformation.typeMappings = new HashMap();
        // The two array entries map schema arrays onto Java arrays: base64Binary items become
        // byte[][] (one byte array per item) and nillable strings become String[].
        ECMServiceServiceInformation.typeMappings.put(QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMRequest"), ECMRequest.class);
        ECMServiceServiceInformation.typeMappings.put(QNameTable.createQName("http://ws.ecm.prirarix.com", "ArrayOf_xsd_base64Binary"), byte[][].class);
        ECMServiceServiceInformation.typeMappings.put(QNameTable.createQName("http://ws.ecm.prirarix.com", "ArrayOf_xsd_nillable_string"), String[].class);
        ECMServiceServiceInformation.typeMappings.put(QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMResponse"), ECMResponse.class);
        // Wrapped only after all four puts, for the same reason as the operation map.
        ECMServiceServiceInformation.typeMappings = Collections.unmodifiableMap(ECMServiceServiceInformation.typeMappings);
    }

    public Map getTypeMappings() {
        // Returns the shared unmodifiable map itself, so callers cannot add mappings through it.
        return ECMServiceServiceInformation.typeMappings;
    }

    public Class getJavaType(final QName xmlName) {
        // Null for any QName other than the four registered; QName equality compares both
        // namespace URI and local part.
        return (Class) ECMServiceServiceInformation.typeMappings.get(xmlName);
    }

    public Map getOperationDescriptions(final String portName) {
        // Only "ECMService" yields a map; any other port name, including null, yields null from
        // HashMap.get.
        return (Map) ECMServiceServiceInformation.operationDescriptions.get(portName);
    }

    public List getOperationDescriptions(final String portName, final String operationName) {
        // Two-level lookup, for example ("ECMService", "meta") gives a one-element list,
        // ("ECMService", "x") gives null from the inner get, and ("Other", "meta") stops here with
        // null.
        final Map map = (Map) ECMServiceServiceInformation.operationDescriptions.get(portName);
        if (map != null) {
            return (List) map.get(operationName);
        }
        return null;
    }
}
