/*
 * Packs a set of local files into one jar and hands it to a Connect:Direct node as a submitted
 * process. send drives the sequence: fileToJar writes the archive and returns its generated name,
 * a Node is signed on, getWindowsProcess renders the process text carrying that name plus batch,
 * level and correlation ids, and submitProcessAndWait submits it and logs each returned process. A
 * single eagerly created instance is shared through getInstance.
 */
package com.prirarix.ecm.client.mp.cd;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.mp.jm.LargeObjSender;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.nk.tool.xml.inf.DataElement;
import com.sterlingcommerce.cd.sdk.CDProcess;
import com.sterlingcommerce.cd.sdk.MediatorEnum;
import com.sterlingcommerce.cd.sdk.Node;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class ConnectDirectSender extends LargeObjSender
{
 
    /**
     * Created at class load; the private constructor leaves getInstance as the only way to obtain
     * this sender.
     */
    private static ConnectDirectSender instance = new ConnectDirectSender();  
    
    private ConnectDirectSender(){   
        
    }  
      
    public static ConnectDirectSender getInstance()  
    {  
        return instance;  
    } 
    
    /**
     * objectList maps jar entry names to local file paths. Any failure while signing on, building
     * or submitting is rethrown as a ClientProxyException carrying only the cause's message, and
     * the node is closed in finally whether or not submission succeeded.
     */
    public void send(Map objectList, String batchId, String requestLevel, String corId) throws ClientProxyException {
		
		// The jar is written before any connection is made, so a failed sign-on still leaves the
		// archive on disk.
		String jarName = fileToJar(objectList);
		
		String LOCALNODE = "203.0.113.10";
	    String LOCALNODEAPIPORT = "1363";
	    String LOCALNODEUSERID = SystemConfig.cdUser;
	    String LOCALNODEPASSWORD = SystemConfig.cdPwd;
	    String REMOTENODE = "203.0.113.20";
	    
	    Node cdNode = null;
	    try
	    {
	    	ClientProxyLogger.getLogger().info("Connecting to Connect:Direct server");             
	    	// Address and API port are joined with a semicolon into one connection string; the
	    	// password goes in as a char array and the protocol as TCPIP.
	    	cdNode = new Node(LOCALNODE + ";" + LOCALNODEAPIPORT, LOCALNODEUSERID, LOCALNODEPASSWORD
                        .toCharArray(), "TCPIP");          
                        
           
            // Node name and OS type come from the signed-on connection; they feed the log line and
            // the choice of process text.
            String localNode = cdNode.getConnectionInfo().getNodeName();
            String osType = cdNode.getConnectionInfo().getOSType();
            ClientProxyLogger.getLogger().info(("Signed on to Connect:Direct for " + osType) + ", " 
            		+ "Server name = " + localNode);
            String process =null;
            	
            String sNode = REMOTENODE;
            
            // Process text is built only when the node reports its OS type as exactly "Windows",
            // compared case-sensitively.
            if (osType.equals("Windows"))
            {
                process = getWindowsProcess(sNode, jarName, batchId, requestLevel, corId);
            }
            submitProcessAndWait(cdNode, process);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new ClientProxyException(ex.getMessage());
        }
        finally
        {
            // An exception from closeNode here replaces any ClientProxyException already
            // propagating from the try block.
            try
            {
                if (cdNode != null)
                    cdNode.closeNode();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw new ClientProxyException(ex.getMessage());
            }
        }
    }
    
    /**
     * Streams each map value, read as a file path, into a new jar in the fixed output directory,
     * using the map key as the entry name, and returns only the jar's file name, not its full
     * path. The name is the current epoch milliseconds followed by ".jar".
     */
    public String fileToJar(Map objectList) throws ClientProxyException {
    	
    	String FILEPATH = "C:/CD_OUT/";
        String JARNAME = new Date().getTime() + ".jar";
        
        try 
        {
            FileOutputStream out = new FileOutputStream(FILEPATH + JARNAME);
            JarOutputStream jarOut = new JarOutputStream(out);
            FileInputStream in = null;
            
            // Keys and values are cast to String; a map holding anything else fails with
            // ClassCastException, which this catch does not handle.
            Object[] keys = objectList.keySet().toArray();

            for (int i = 0; i < keys.length; i++) {

            	String key = (String) keys[i]; 
            	String value = (String) objectList.get(keys[i]); 
            	in = new FileInputStream(value);
            	JarEntry entry = new JarEntry(key);
            	jarOut.putNextEntry(entry);
                // Copies in 1 KB chunks; read returns -1 at end of file, and each pass writes
                // nNumber bytes, possibly fewer than 1024.
                byte[] buffer = new byte[1024];
                int nNumber;
                while ( (nNumber = in.read(buffer)) != -1)
                {
                    jarOut.write(buffer,0,nNumber);
                }
                in.close();
            }
            
            // Closing jarOut finishes the archive and also closes the underlying file stream, so
            // the following close has no further effect.
            jarOut.close(); 
            out.close();
         }
         catch (IOException e)
         {
            e.printStackTrace();
            throw new ClientProxyException(e.getMessage());
         }
        
        // Callers get the bare name; the process text joins it to the source-directory variable to
        // locate the file.
        return JARNAME;      
        
    }
    
    /**
     * Submits the process to the Connect:Direct node and logs the results. 
     */
    public void submitProcessAndWait(Node cdNode, String process) throws ClientProxyException
    {

        try
        {
            ClientProxyLogger.getLogger().info("Submitting process:");
            // The submit options and the process text go in as separate arguments; each element of
            // the returned enumeration is cast to CDProcess and logged through processDataString.
            MediatorEnum submitResults = cdNode.execute("submit maxdelay=UNLIMITED", process);
            ClientProxyLogger.getLogger().info("Results:");
            while (submitResults.hasMoreElements())
            {
                CDProcess processData = (CDProcess)submitResults.getNextElement();
                String result = processDataString(processData);
                ClientProxyLogger.getLogger().info(result);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new ClientProxyException(ex.getMessage());
        }
    }

    /**
     * Returns a string representation of a CDProcess object. 
     */
    public String processDataString(CDProcess processData)
    {
    	// Renders only name, number and queue with labels, e.g. " Process Name=P1 Number=7
    	// Queue=WAIT".
    	return " Process Name=" + processData.getProcessName()
        + " Number=" + processData.getProcessNumber()
        + " Queue=" + processData.getQueue();
    }
    
    /**
     * Builds Connect:Direct process language: a header line defining symbolic variables, a copy
     * step, a submit step, and PEND to close the definition.
     */
    private String getWindowsProcess(String sNode, 
    		String jarName, String batchId, String requestLevel, String corId)
    {
        StringBuffer process = new StringBuffer();
        process.append("GY2SH PROCESS SNODE =203.0.113.30");
        // String-like values are wrapped in double quotes, while batchId, requestLevel and corId
        // are inserted as they stand.
        process.append(" &F1= \"" + jarName + "\"");
        process.append(" &SPATH=" + "\"C:\\CD_OUT\\" + "\"");
        process.append(" &DESPATH=" + "\"/home/cdadmin/ecmdir/" + "\"");
        process.append(" &BATID=" + batchId);
        process.append(" &REQLEVEL=" + requestLevel);
        process.append(" &CORID=" + corId);
        process.append(" &BATPATH=" + "\"/ecmshare/" + "\"");
        process.append(" &ENDNODE=" + "\"203.0.113.30" + "\"");
        process.append(" &FMSYS=" + "\"Datatype(binary) Xlate(no)" + "\"");
        // The header ends with CRLF so the copy step starts on its own line.
        process.append(" &TOSYS=" + "\":Datatype=binary:xlate=no:" + "\"\r\n");

        process.append("CPY001 COPY");
        // &SPATH&F1 concatenates source directory and jar name, which is why both path variables
        // end with a separator; binary datatype with no translation keeps the jar bytes unchanged.
        process.append(" FROM (FILE=" + "\"&SPATH&F1" + "\"" + " \n SYSOPTS=" + "\"&FMSYS" + "\")");
        // DISP=RPL replaces any existing file of the same name at the destination.
        process.append(" TO (FILE=" + "\"&DESPATH&F1" + "\"" + " \n DISP=RPL SYSOPTS=" + "\"&TOSYS" + "\")");
        process.append(" COMPRESS Extended \n");

        // The submit step runs a process file stored on the remote node (SUBNODE=SNODE), passing
        // the destination directory as its source path along with the batch variables, so that
        // process can find the copied jar.
        process.append("SHSUB SUBMIT FILE=/home/cdadmin/SH2ESB.cd");
        process.append(" SUBNODE=SNODE &FNUM=1 &SPATH=" + "\"&DESPATH" + "\"");
        process.append(" &BATID=" + "\"&BATID" + "\"");
        process.append(" &REQLEVEL=" + "\"&REQLEVEL" + "\"");
        process.append(" &CORID=" + "\"&CORID" + "\"");
        process.append("  &BATPATH=" + "\"&BATPATH" + "\"");
        process.append(" &ENDNODE=" + "\"&ENDNODE" + "\" &F1=" + "\"&F1" + "\"\r\n");
        
        process.append("PEND ");
        return process.toString();
    }
    
    /**
  	 * Description: refer to super class 
  	 *
  	 * @param de          the XML element template
  	 * @param objectList  the object list to be sent
     * @param messageId   the MQ message id
     * @param isPath      flag whether the message id path
     * @return            null
  	 * 
  	 * @throws ClientProxyException
  	 */
    protected String reConstructRequest(DataElement de, Map objectList,
    		String messageId, boolean isPath) throws ClientProxyException {
    	return null;
    }

}
