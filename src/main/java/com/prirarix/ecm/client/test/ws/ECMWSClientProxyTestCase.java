/*
 * Tests a client proxy obtained from ECMClientProxyFactory: setUp builds a fresh proxy before each
 * test, and one test sends a minimal XML document through executeECMOperation.
 */
package com.prirarix.ecm.client.test.ws;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ECMWSClientProxyTestCase extends TestCase {
    private ECMClientProxy clientProxy = null;

    protected void setUp() throws Exception {
        super.setUp();
        ECMClientProxyFactory.getFactory();
        this.clientProxy = ECMClientProxyFactory.createProxy();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public final void testExecuteECMOperationStringMapBoolean() {
        try {
            // A ClientProxyException is caught and only its stack trace is printed, so this test
            // passes unless some other exception escapes.
            this.clientProxy.executeECMOperation("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xx></xx>");
        } catch (ClientProxyException e) {
            e.printStackTrace();
        }
    }

    public final void testExecuteECMOperationString() {
        Assert.fail("尚未实现");
    }
}
