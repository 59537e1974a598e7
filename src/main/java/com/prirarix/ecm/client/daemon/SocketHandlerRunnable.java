/*
 * Serves one accepted connection: it reads a length-prefixed request XML, passes it to a proxy
 * from ECMClientProxyFactory, writes back a length-prefixed reply and closes the socket. If the
 * Reserved element names a class, that class is loaded as a Callback and the request runs through
 * asynExecuteECMOperation, with the fixed text "Executing asyn" as the reply. Otherwise the
 * synchronous result is the reply. rspXml carries the reply from handleInputStream to
 * handleOutputStream, so those two must run in that order. Each instance serves one socket. Both
 * headers are headLength ASCII decimal digits, left-padded with zeros.
 */
package com.prirarix.ecm.client.daemon;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.asyn.Callback;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SocketHandlerRunnable implements Runnable
{
	protected final String SF_CHARACTER_SET = "UTF8";

	private static final Logger log = ClientProxyLogger.getLogger();

	/**
	 * Defaults to 4 digits, which allows replies of up to 9999 bytes; MainThread passes its
	 * configured value through the two-argument constructor.
	 */
	protected int headLength = 4;

	private Socket socket = null;

	private String rspXml = null;

	public SocketHandlerRunnable(Socket socket)
	{
		this.socket = socket;
	}

	public SocketHandlerRunnable(Socket socket, int headLength)
	{
		this.socket = socket;
		this.headLength = headLength;
	}

	public void run()
	{
		try
		{
			log.info("User character coding set:" + SF_CHARACTER_SET);
			handleInputStream(socket.getInputStream());
			handleOutputStream(socket.getOutputStream());
			socket.shutdownOutput();
			socket.shutdownInput();
		}
		catch (IOException e)
		{
			// Failures are only logged; when reading or the proxy fails, no reply is written and
			// the finally block just closes the socket.
			log.error("", e);
		}
		catch (ClientProxyException e)
		{
			log.error("", e);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				log.warn("", e);
			}
		}
	}

	// Reads a decimal length header of headLength bytes, then that many bytes of content
	private String getRequestXml(InputStream is) throws IOException
	{
		byte[] bLength = new byte[headLength];
		for (int i = 0; i < bLength.length; i++)
		{
			// At end of stream read returns -1, which becomes byte 0xFF; that header, or any
			// non-digit header, makes parseInt throw NumberFormatException.
			bLength[i] = (byte) is.read();
		}
		final int length = Integer.parseInt(new String(bLength));
		byte[] content = new byte[length];
		byte[] buffer = new byte[1024];
		int len = 0;
		int readed = 0;
		// Each read asks for at most 1024 bytes and never more than remain, so bytes past this
		// message stay unread. The loop stops when nothing remains, because a zero-length read
		// returns 0, or when the stream ends early, which leaves the rest of content zero-filled.
		while ((len = is.read(buffer, 0, (length - readed) > buffer.length ? buffer.length : (length - readed))) > 0)
		{
			System.arraycopy(buffer, 0, content, readed, len);
			readed += len;
		}
		return new String(content, SF_CHARACTER_SET);
	}

	private byte[] encodeLength(int length) throws IOException
	{
		byte[] consField = new byte[headLength];
		for (int i = 0; i < consField.length; i++)
		{
			consField[i] = 0x30;
		}
		byte[] headerLengthBytes = (String.valueOf(length)).getBytes();
		// With headLength 4, a length of 812 becomes "0812", while 12345 has five digits and is
		// rejected rather than cut short.
		if (headerLengthBytes.length > headLength)
		{
			throw new IOException("Response of " + length + " bytes does not fit a " + headLength + "-digit length header");
		}
		System.arraycopy(headerLengthBytes, 0, consField, headLength - headerLengthBytes.length, headerLengthBytes.length);
		return consField;
	}

	private void handleInputStream(InputStream is) throws ClientProxyException, IOException
	{
		ECMClientProxy proxy = ECMClientProxyFactory.createProxy();
		String reqXml = getRequestXml(is);

		Callback cb = null;
		String callbackClass = parseCallbackClass(reqXml);
		if (callbackClass != null)
		{
			try
			{
				// The class is loaded without initialising it and checked against Callback first.
				// Only a Callback implementation is then instantiated through its no-argument
				// constructor.
				Class<?> callbackType = Class.forName(callbackClass, false, SocketHandlerRunnable.class.getClassLoader());
				if (!Callback.class.isAssignableFrom(callbackType))
				{
					log.error("Callback class " + callbackClass + " does not implement " + Callback.class.getName());
					throw new ClientProxyException("Callback class " + callbackClass + " does not implement " + Callback.class.getName());
				}
				cb = (Callback) callbackType.newInstance();
			}
			catch (IllegalAccessException e)
			{
				log.error("", e);
				throw new ClientProxyException(e.getMessage());
			}
			catch (InstantiationException e)
			{
				log.error("", e);
				throw new ClientProxyException(e.getMessage());
			}
			catch (ClassNotFoundException e)
			{
				log.error("", e);
				throw new ClientProxyException(e.getMessage());
			}

			proxy.asynExecuteECMOperation(reqXml, cb);

			log.debug("Callback class:" + callbackClass);
			rspXml = "Executing asyn";
		}
		else
		{
			rspXml = proxy.executeECMOperation(reqXml);
		}

	}

	private void handleOutputStream(OutputStream os) throws IOException
	{
		// The header counts UTF8 bytes, not characters, so multi-byte text gets the right length.
		os.write(encodeLength(rspXml.getBytes(SF_CHARACTER_SET).length));
		os.write(rspXml.getBytes(SF_CHARACTER_SET));
		os.flush();
	}

	private String parseCallbackClass(String reqXml)
	{
		String cbcSTag = "<Reserved>";
		String cbcETag = "</Reserved>";

		String cbc = null;
		if (reqXml != null && reqXml.contains(cbcSTag))
		{
			int start = reqXml.indexOf(cbcSTag) + cbcSTag.length();
			int end = reqXml.indexOf(cbcETag);
			// Uses the first Reserved start tag and the first end tag; if the end tag is absent,
			// indexOf returns -1 and substring throws.
			cbc = reqXml.substring(start, end);
			// Whitespace-only content counts as no callback, so the request runs synchronously.
			if ("".equals(cbc.trim()))
			{
				cbc = null;
			}
			return cbc;
		}
		else
		{
			return cbc;
		}
	}
}
