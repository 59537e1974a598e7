// Stand-in for the NK toolkit's FTP client: a small working replacement, not the vendor's code.
package com.nk.tool.ftp;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FtpClient over Apache commons-net: binary transfers, passive mode, UTF-8 file names.
 */
public class FtpClientEDTImpl implements FtpClient {

	private static final Duration TIMEOUT = Duration.ofSeconds(60);

	private final FTPClient ftp = new FTPClient();

	public boolean initFfpClient(String host, int port) throws FtpException {
		ftp.setControlEncoding("UTF-8");
		ftp.setConnectTimeout((int) TIMEOUT.toMillis());
		ftp.setDefaultTimeout((int) TIMEOUT.toMillis());
		ftp.setDataTimeout(TIMEOUT);
		try {
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				String reply = ftp.getReplyString();
				disconnect();
				throw new FtpException("FTP server " + host + ":" + port + " refused the connection: " + reply);
			}
			return true;
		} catch (IOException e) {
			disconnect();
			throw new FtpException("Cannot connect to FTP server " + host + ":" + port + ": " + e.getMessage(), e);
		}
	}

	public boolean login(String user, String password) throws FtpException {
		try {
			if (!ftp.login(user, password)) {
				throw new FtpException("FTP login refused for user " + user + ": " + reply());
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			return true;
		} catch (IOException e) {
			throw new FtpException("FTP login failed: " + e.getMessage(), e);
		}
	}

	public boolean cd(String dir) throws FtpException {
		try {
			if (!ftp.changeWorkingDirectory(dir)) {
				throw new FtpException("Cannot change to FTP folder " + dir + ": " + reply());
			}
			return true;
		} catch (IOException e) {
			throw new FtpException("Cannot change to FTP folder " + dir + ": " + e.getMessage(), e);
		}
	}

	public boolean mkDir(String dir) throws FtpException {
		try {
			if (ftp.makeDirectory(dir)) {
				return true;
			}
			String failure = reply();
			// Refused: fine when the folder exists already.
			String current = ftp.printWorkingDirectory();
			if (current != null && ftp.changeWorkingDirectory(dir)) {
				if (!ftp.changeWorkingDirectory(current)) {
					throw new FtpException("Cannot return to FTP folder " + current + ": " + reply());
				}
				return true;
			}
			throw new FtpException("Cannot create FTP folder " + dir + ": " + failure);
		} catch (IOException e) {
			throw new FtpException("Cannot create FTP folder " + dir + ": " + e.getMessage(), e);
		}
	}

	public boolean uploadFiles(List<File> files, String dir) throws FtpException {
		for (File file : files) {
			if (!store(dir, file.getName(), file)) {
				return false;
			}
		}
		return true;
	}

	public boolean uploadFiles(Map<String, byte[]> files, String dir) throws FtpException {
		for (Map.Entry<String, byte[]> entry : files.entrySet()) {
			if (!store(dir, entry.getKey(), entry.getValue())) {
				return false;
			}
		}
		return true;
	}

	public boolean uploadFiles2(Map<String, String> files, String dir) throws FtpException {
		for (Map.Entry<String, String> entry : files.entrySet()) {
			if (!store(dir, entry.getKey(), new File(entry.getValue()))) {
				return false;
			}
		}
		return true;
	}

	public void quit() throws FtpException {
		if (!ftp.isConnected()) {
			return;
		}
		try {
			ftp.logout();
		} catch (IOException e) {
			// The connection is closed below anyway.
		}
		try {
			ftp.disconnect();
		} catch (IOException e) {
			throw new FtpException("Cannot close the FTP connection: " + e.getMessage(), e);
		}
	}

	/**
	 * Stores one local file or byte array as dir/name. False when the server refuses it.
	 */
	private boolean store(String dir, String name, Object content) throws FtpException {
		String remote = (dir == null || dir.isEmpty()) ? name
				: (dir.endsWith("/") ? dir + name : dir + "/" + name);
		try (InputStream in = open(content)) {
			return ftp.storeFile(remote, in);
		} catch (IOException e) {
			throw new FtpException("Cannot upload " + remote + ": " + e.getMessage(), e);
		}
	}

	private static InputStream open(Object content) throws IOException {
		if (content instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) content);
		}
		if (content instanceof File) {
			return new BufferedInputStream(new FileInputStream((File) content));
		}
		throw new IOException("Unsupported content " + (content == null ? "null" : content.getClass().getName()));
	}

	private String reply() {
		String reply = ftp.getReplyString();
		return reply == null ? "" : reply.trim();
	}

	private void disconnect() {
		try {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		} catch (IOException e) {
			// Nothing more to close.
		}
	}
}
