/*
 * Tests GenericFileHelper's FTP path against an embedded Apache FtpServer that runs on loopback.
 * The server starts once for the class on a port the OS picks, with one user whose home is a
 * temporary folder. Before each test the FTP settings in FileSystemConstants are pointed at that
 * server again, because some tests change them. Uploads are checked by reading the server's home
 * directly on disk, and downloads are compared byte for byte. A success shows up as the message
 * "true" on the returned model.
 */
package com.valvivio.core.file;

import static org.junit.jupiter.api.Assertions.*;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.constants.FileSystemConstants.FILESYSTEM_TYPES;
import com.valvivio.core.file.models.SVSFileModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against an embedded Apache FtpServer on loopback.
 */
class FTPFileHelperTest {

	/**
	 * Static, so one folder serves every test in the class and is in place before the server
	 * starts.
	 */
	@TempDir
	static Path home;
	static FtpServer server;
	static int port;

	/**
	 * Zero, 0xff, a lone LF and CR LF pairs would change under a line-ending conversion, so an
	 * exact match shows a binary transfer.
	 */
	private static final byte[] CONTENT = {1, 2, 3, 0, 10, 13, 10, (byte) 0xff};

	@BeforeAll
	static void startServer() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the OS pick a free port; the real one is read back once the server has
		// started.
		listener.setPort(0);
		serverFactory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		// Passwords are kept and compared as plain text, so the one given here is what a login
		// must send.
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("testftp");
		user.setPassword("ftp-pass");
		user.setHomeDirectory(home.toString());
		// Without write permission the server refuses uploads, folder creation and deletes.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		userManager.save(user);
		serverFactory.setUserManager(userManager);
		server = serverFactory.createServer();
		server.start();
		// Only after start does the listener report the port it actually bound.
		port = serverFactory.getListener("default").getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void useServer() {
		// The failover host also points at this server, so a test that breaks the primary can
		// still succeed through it.
		FileSystemConstants.setFTP_URL("localhost");
		FileSystemConstants.setFTP_FAILOVER("localhost");
		FileSystemConstants.setFTP_DEFAULT_PORT(port);
		FileSystemConstants.setFTP_USERNAME("testftp");
		FileSystemConstants.setFTP_PASSWD("ftp-pass");
	}

	@Test
	void roundTripKeepsEveryByte() throws Exception {
		GenericFileHelper ftp = new GenericFileHelper(FILESYSTEM_TYPES.FTP);
		ftp.createDirectory("/in/");
		SVSFileModel put = ftp.putFile(model("/in/", "image.bin"));
		assertEquals("true", put.getFileMsg());
		// The remote path /in/ maps to the in folder under the user's home.
		assertArrayEquals(CONTENT, Files.readAllBytes(home.resolve("in/image.bin")));

		SVSFileModel got = ftp.getFile(new SVSFileModel("/in/", "image.bin"));
		assertArrayEquals(CONTENT, got.getFileBuffer());

		ftp.deleteFile("/in/image.bin");
		assertFalse(Files.exists(home.resolve("in/image.bin")));
		// Zero means the client closed each control connection that the server had already closed.
		assertEquals(0, closeWaits(), "connections the server closed and the client kept");
	}

	@Test
	void defaultAndWebDavWriteThroughFtp() throws Exception {
		GenericFileHelper fallback = new GenericFileHelper(FILESYSTEM_TYPES.DEFAULT);
		fallback.createDirectory("/dflt/");
		// DEFAULT is expected to write through FTP, so the file appears under the same home.
		assertEquals("true", fallback.putFile(model("/dflt/", "a.bin")).getFileMsg());
		assertArrayEquals(CONTENT, Files.readAllBytes(home.resolve("dflt/a.bin")));
		fallback.deleteFile("/dflt/a.bin");
		assertFalse(Files.exists(home.resolve("dflt/a.bin")));

		GenericFileHelper webdav = new GenericFileHelper(FILESYSTEM_TYPES.WEBDAV);
		webdav.createDirectory("/dav/");
		assertTrue(new File(home.toFile(), "dav").isDirectory());
		// The file is written straight to disk, since this part checks only folder creation and
		// deletion through the WEBDAV type.
		Files.write(home.resolve("dav/b.bin"), CONTENT);
		webdav.deleteFile("/dav/b.bin");
		assertFalse(Files.exists(home.resolve("dav/b.bin")));
	}

	@Test
	void refusedLoginGivesFalse() throws Exception {
		FileSystemConstants.setFTP_PASSWD("wrong");
		// A refused login is expected to give "false" and to leave no file on the server.
		SVSFileModel put = new GenericFileHelper(FILESYSTEM_TYPES.FTP).putFile(model("/", "refused.bin"));
		assertEquals("false", put.getFileMsg());
		assertFalse(Files.exists(home.resolve("refused.bin")));
	}

	@Test
	void unresolvableOrSilentPrimaryFailsOver() throws Exception {
		// Names under .invalid never resolve, so only the failover host can take the upload.
		FileSystemConstants.setFTP_URL("ftp-primary.invalid");
		SVSFileModel put = new GenericFileHelper(FILESYSTEM_TYPES.FTP).putFile(model("/", "failover.bin"));
		assertEquals("true", put.getFileMsg());
		assertArrayEquals(CONTENT, Files.readAllBytes(home.resolve("failover.bin")));

		// 100::1 is in the discard-only prefix, so it resolves but never answers.
		FileSystemConstants.setFTP_URL("100::1");
		// The outcome is the same as above: "true", with the file written by way of the failover
		// host.
		put = new GenericFileHelper(FILESYSTEM_TYPES.FTP).putFile(model("/", "silent.bin"));
		assertEquals("true", put.getFileMsg());
		assertArrayEquals(CONTENT, Files.readAllBytes(home.resolve("silent.bin")));
	}

	/**
	 * Counts sockets to the server's control port in CLOSE_WAIT (state 08): closed by the server,
	 * still open in the client.
	 */
	private static int closeWaits() throws IOException {
		int count = 0;
		// Both IPv4 and IPv6 tables are read; where neither file exists, as off Linux, the count
		// stays zero.
		for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
			if (!Files.exists(Paths.get(table)))
				continue;
			for (String line : Files.readAllLines(Paths.get(table))) {
				// After splitting, the third field is the remote address and the fourth the state;
				// the port is matched as four uppercase hex digits, for example 2121 as ":0849",
				// and the header line never matches.
				String[] fields = line.trim().split("\\s+");
				if (fields[2].endsWith(String.format(":%04X", port)) && fields[3].equals("08"))
					count++;
			}
		}
		return count;
	}

	private static SVSFileModel model(String path, String name) {
		SVSFileModel model = new SVSFileModel(path, name);
		// A copy, so nothing the helper does to the buffer can change the bytes the assertions
		// compare against.
		model.setFileBuffer(CONTENT.clone());
		return model;
	}
}
