/*
 * Part of the stand-in for the ECM server (the back end the client proxy talks to; it cannot be had here):
 * the FTP server of FTPProperty, where the client's FTPMQ transport uploads objects.
 */
package ecm.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on FTPProperty's host and port with the one user of the settings (write
 * permission, home {@code <store>/ftp}, the rootpath folder made in it); passive data connections on
 * 127.0.0.1.
 */
final class FtpPart {

	private final StandInConfig conf;
	private final File home;
	private FtpServer server;

	FtpPart(StandInConfig conf, File home) {
		this.conf = conf;
		this.home = home.getAbsoluteFile();
	}

	void start() throws IOException, FtpException {
		File root = resolve(conf.ftpRootPath);
		if (root == null) {
			throw new IOException("FTP rootpath leaves the FTP home: " + conf.ftpRootPath);
		}
		Files.createDirectories(root.toPath());

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(conf.ftpUser);
		user.setPassword(conf.ftpPwd);
		user.setHomeDirectory(home.getPath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		authorities.add(new ConcurrentLoginPermission(0, 0));
		authorities.add(new TransferRatePermission(0, 0));
		user.setAuthorities(authorities);
		userManager.save(user);

		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassiveExternalAddress("127.0.0.1");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(conf.ftpHost == null || conf.ftpHost.isEmpty() ? "127.0.0.1" : conf.ftpHost);
		listener.setPort(conf.ftpPort);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		NativeFileSystemFactory files = new NativeFileSystemFactory();
		files.setCreateHome(true);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		factory.setFileSystem(files);
		server = factory.createServer();
		server.start();
	}

	void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	File home() {
		return home;
	}

	/**
	 * The file an FTP path names, below the home; null when the path leaves it.
	 */
	File resolve(String ftpPath) throws IOException {
		String path = ftpPath == null ? "" : ftpPath.replace('\\', '/');
		File file = new File(home, path.startsWith("/") ? path.substring(1) : path).getCanonicalFile();
		String base = home.getCanonicalPath();
		if (!file.getPath().equals(base) && !file.getPath().startsWith(base + File.separator)) {
			return null;
		}
		return file;
	}
}
