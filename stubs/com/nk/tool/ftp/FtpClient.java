// Stand-in for the NK toolkit's FTP client interface: a small working replacement, not the vendor's code.
package com.nk.tool.ftp;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One FTP session. Folder arguments are relative to the current folder unless they start with "/".
 */
public interface FtpClient {

	/**
	 * Connects to the server.
	 */
	boolean initFfpClient(String host, int port) throws FtpException;

	/**
	 * Logs in; a refused login throws FtpException. The session then uses binary, passive mode.
	 */
	boolean login(String user, String password) throws FtpException;

	/**
	 * Changes the current folder; a missing folder throws FtpException.
	 */
	boolean cd(String dir) throws FtpException;

	/**
	 * Creates a folder; an existing folder is fine.
	 */
	boolean mkDir(String dir) throws FtpException;

	/**
	 * Uploads each file under its own name into dir. False when the server refuses a file.
	 */
	boolean uploadFiles(List<File> files, String dir) throws FtpException;

	/**
	 * Uploads each entry's bytes under its key as file name into dir.
	 */
	boolean uploadFiles(Map<String, byte[]> files, String dir) throws FtpException;

	/**
	 * Uploads each entry's local file (the value is its path) under its key as file name into dir.
	 */
	boolean uploadFiles2(Map<String, String> files, String dir) throws FtpException;

	/**
	 * Logs out and disconnects.
	 */
	void quit() throws FtpException;
}
