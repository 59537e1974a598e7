/*
 * Runs web-service calls through ECMWSOperationProxyImpl against the endpoint address that
 * WSProperty supplies. setUp builds the service port from that address and wraps it in the proxy.
 * It then loads four XML request bodies from classpath resources and fills two attachment maps:
 * one maps file names to local paths, the other maps file names to in-memory bytes. Each test
 * sends one request, reads the response XML stored under Constant.MAP_KEY_MSG in the returned map,
 * and writes it to the logger and to standard output.
 */
package com.prirarix.ecm.client.test.ws;

import com.prirarix.ecm.client.ctl.Constant;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.ws.ECMWSOperationProxyImpl;
import com.prirarix.ecm.client.ws.WSProperty;
import com.prirarix.ecm.ws.ECMService;
import com.prirarix.ecm.ws.ECMServiceServiceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class ECMWSOperationProxyImplTestCase extends TestCase {
    private ECMWSOperationProxyImpl proxyImpl = null;
    private String request0 = null;
    private String request1 = null;
    private String request2 = null;
    private String request3 = null;
    /**
     * File name to local path pairs for executeSendMetaAndFiles; JUnit 3 creates a new TestCase
     * instance per test method, so each test starts from freshly filled maps.
     */
    private Map<String, String> filenameAndPaths = new HashMap<String, String>();
    /**
     * File name to raw content pairs for executeSendMetaAndFiles2, which takes bytes in place of
     * paths.
     */
    private Map<String, byte[]> filenameAndStreams = new HashMap<String, byte[]>();

    protected void setUp() throws Exception {
        super.setUp();
        String endpoint = WSProperty.getWSAddress();
        ECMServiceServiceLocator service = new ECMServiceServiceLocator();
        URL portAddress = null;
        // new URL throws MalformedURLException if the configured address is not a valid URL; that
        // exception fails setUp and so the test.
        portAddress = new URL(endpoint);
        ECMService port = service.getECMService(portAddress);
        this.proxyImpl = new ECMWSOperationProxyImpl(port);
        // request0 through request3 each feed exactly one test; a missing resource makes
        // getFileString throw, which stops setUp before any test runs.
        this.request0 = getFileString("request0.xml");
        this.request1 = getFileString("request1.xml");
        this.request2 = getFileString("request2.xml");
        this.request3 = getFileString("request3.xml");
        this.filenameAndPaths.put("1.doc", "c:/1.doc");
        this.filenameAndPaths.put("2.doc", "c:/2.doc");
        this.filenameAndStreams.put("3.doc", new byte[]{1, 2, 33});
        this.filenameAndStreams.put("45.doc", new byte[]{1, 2, 13});
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        // Clearing the reference lets the proxy and its port be collected while the runner still
        // holds this test instance.
        this.proxyImpl = null;
    }

    public final void testExecuteSendMeta() throws ClientProxyException {
        // If the result has no MAP_KEY_MSG entry, resXml is null and the log text reads "null"
        // rather than failing the test.
        Map<String, String> result = this.proxyImpl.executeSendMeta(this.request0);
        String resXml = result.get(Constant.MAP_KEY_MSG);
        ClientProxyLogger.getLogger().info("testExecuteSendMeta response xml:\n" + resXml);
        System.out.println("testExecuteSendMeta response xml:\n" + resXml);
    }

    public final void testExecuteSendMetaAndFiles() throws ClientProxyException {
        Map<String, String> result = this.proxyImpl.executeSendMetaAndFiles(this.request1, this.filenameAndPaths);
        String resXml = result.get(Constant.MAP_KEY_MSG);
        ClientProxyLogger.getLogger().info("testExecuteSendMetaAndFiles response xml:\n" + resXml);
        System.out.println("testExecuteSendMetaAndFiles response xml:\n" + resXml);
    }

    public final void testExecuteSendMetaAndFiles2() throws ClientProxyException {
        Map<String, String> result = this.proxyImpl.executeSendMetaAndFiles2(this.request2, this.filenameAndStreams);
        String resXml = result.get(Constant.MAP_KEY_MSG);
        ClientProxyLogger.getLogger().info("testExecuteSendMetaAndFiles2 response xml:\n" + resXml);
        System.out.println("testExecuteSendMetaAndFiles2 response xml:\n" + resXml);
    }

    public final void testExecuteSendMetaAndReceiveFiles() throws ClientProxyException {
        Map<String, String> result = this.proxyImpl.executeSendMetaAndReceiveFiles(this.request3);
        String resXml = result.get(Constant.MAP_KEY_MSG);
        // Concatenating the map logs every entry through its toString, not only the message that
        // the next line logs.
        ClientProxyLogger.getLogger().info("testExecuteSendMetaAndReceiveFiles response string:\n" + result);

        ClientProxyLogger.getLogger().info("testExecuteSendMetaAndReceiveFiles response xml:\n" + resXml);

        System.out.println("testExecuteSendMetaAndReceiveFiles response xml:\n" + resXml);
    }

    private static String getFileString(String filename) throws IOException {
        String path = "com/prirarix/ecm/client/test/ws/";
        // The path is resolved against the classpath root, so "request0.xml" becomes
        // "com/prirarix/ecm/client/test/ws/request0.xml". A missing resource yields null, and the
        // next line then throws NullPointerException.
        InputStream is = ClassLoader.getSystemResourceAsStream(path + filename);
        byte[] buffer = is.readAllBytes();
        is.close();
        // new String(byte[]) decodes with the platform default charset, so how non-ASCII text in
        // the XML reads depends on the JVM's setting.
        return new String(buffer);
    }
}
