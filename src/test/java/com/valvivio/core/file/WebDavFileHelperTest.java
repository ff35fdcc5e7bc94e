package com.valvivio.core.file;

import static org.junit.jupiter.api.Assertions.*;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.constants.FileSystemConstants.FILESYSTEM_TYPES;
import com.valvivio.core.file.models.SVSFileModel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.Context;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Runs against Tomcat's WebdavServlet, embedded on loopback over a temp folder.
 */
class WebDavFileHelperTest {

	/**
	 * Static, so one folder holds the Tomcat base and the served root for every test in the class.
	 */
	@TempDir
	static Path dir;
	static Tomcat tomcat;
	static String server;

	/**
	 * The bytes open like a PNG and include CR LF, a lone LF, zero and 0xff, so any text-style
	 * rewrite breaks the comparison.
	 */
	private static final byte[] CONTENT = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, (byte) 0xff};

	@BeforeAll
	static void startServer() throws Exception {
		// The served documents get their own subfolder, apart from the files Tomcat keeps in its
		// base directory.
		Path root = Files.createDirectory(dir.resolve("root"));
		tomcat = new Tomcat();
		tomcat.setBaseDir(dir.toString());
		tomcat.setPort(0);
		// The empty context path maps the server's root URL onto the root folder.
		Context context = tomcat.addContext("", root.toString());
		// WebdavServlet is read-only by default, so without this setting PUT and folder creation
		// would be refused.
		Tomcat.addServlet(context, "webdav", new WebdavServlet()).addInitParameter("readonly", "false");
		context.addServletMappingDecoded("/*", "webdav");
		tomcat.addUser("dav", "dav-pass");
		tomcat.addRole("dav", "dav");
		SecurityCollection secured = new SecurityCollection();
		// Only this pattern needs a login, so the other tests can run without credentials.
		secured.addPattern("/secure/*");
		SecurityConstraint constraint = new SecurityConstraint();
		constraint.addCollection(secured);
		constraint.addAuthRole("dav");
		context.addConstraint(constraint);
		context.setLoginConfig(new LoginConfig("BASIC", null, null, null));
		// A context from addContext sets up no authenticator from its login config, so the BASIC
		// valve is added by hand.
		context.getPipeline().addValve(new BasicAuthenticator());
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.start();
		// The host and port of the connector once it has bound, in the form the URL settings take.
		server = "localhost:" + tomcat.getConnector().getLocalPort();
	}

	@AfterAll
	static void stopServer() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * A host with a port fails the helper's lookup, so the failover value is the one used.
	 */
	@BeforeEach
	void useServer() {
		FileSystemConstants.setWEBDAV_URL(server);
		FileSystemConstants.setWEBDAV_URL_FAILOVER(server);
	}

	@Test
	void roundTripKeepsEveryByte() throws Exception {
		Files.createDirectories(dir.resolve("root/in"));
		SVSFileModel put = new GenericFileHelper().putFile(model("/in/", "image.png"));
		// A successful WebDAV put leaves an empty message, where FTP reports "true".
		assertEquals("", put.getFileMsg());
		assertArrayEquals(CONTENT, Files.readAllBytes(dir.resolve("root/in/image.png")));

		SVSFileModel got = new GenericFileHelper().getFile(new SVSFileModel("/in/", "image.png"));
		assertArrayEquals(CONTENT, got.getFileBuffer());
	}

	@Test
	void defaultReadsThroughWebDav() throws Exception {
		Files.createDirectories(dir.resolve("root/dflt"));
		Files.write(dir.resolve("root/dflt/a.bin"), CONTENT);
		// DEFAULT is expected to read through WebDAV.
		SVSFileModel got = new GenericFileHelper(FILESYSTEM_TYPES.DEFAULT).getFile(new SVSFileModel("/dflt/", "a.bin"));
		assertArrayEquals(CONTENT, got.getFileBuffer());
	}

	@Test
	void putLogsIn() throws Exception {
		// These credentials stay set for the tests that run later, because the per-test setup does
		// not reset them.
		FileSystemConstants.setWEBDAV_USERNAME("dav");
		FileSystemConstants.setWEBDAV_PASSWD("dav-pass");
		Files.createDirectories(dir.resolve("root/secure"));
		SVSFileModel put = new GenericFileHelper().putFile(model("/secure/", "s.png"));
		assertEquals("", put.getFileMsg());
		assertArrayEquals(CONTENT, Files.readAllBytes(dir.resolve("root/secure/s.png")));
	}

	@Test
	void readErrorsAreReported() throws Exception {
		SVSFileModel missing = new GenericFileHelper().getFile(new SVSFileModel("/", "missing.png"));
		assertEquals("ERROR READING FILE", missing.getFileMsg());
		// A failed read leaves a one-byte buffer, not null or an empty array.
		assertEquals(1, missing.getFileBuffer().length);

		// Nothing listens on port 1, so the connection fails and the client's exception name shows
		// up in the message.
		FileSystemConstants.setWEBDAV_URL_FAILOVER("localhost:1");
		SVSFileModel refused = new GenericFileHelper().getFile(new SVSFileModel("/", "any.png"));
		assertTrue(refused.getFileMsg().contains("ClientHandlerException"), refused.getFileMsg());
	}

	@Test
	void putIntoMissingFolderLeavesTheError() throws Exception {
		// Writing into a folder that does not exist reports the client's exception and leaves no
		// file.
		SVSFileModel put = new GenericFileHelper().putFile(model("/nowhere/", "lost.png"));
		assertTrue(put.getFileMsg().contains("SardineException"), put.getFileMsg());
		assertFalse(Files.exists(dir.resolve("root/nowhere/lost.png")));
	}

	@Test
	void unreachablePrimaryFailsOver() throws Exception {
		// The setup's comment makes the failover value the one used, so the read still succeeds
		// with this primary.
		FileSystemConstants.setWEBDAV_URL("localhost:1");
		Files.createDirectories(dir.resolve("root/fo"));
		Files.write(dir.resolve("root/fo/b.bin"), CONTENT);
		SVSFileModel got = new GenericFileHelper().getFile(new SVSFileModel("/fo/", "b.bin"));
		assertArrayEquals(CONTENT, got.getFileBuffer());
	}

	@Test
	void proofImageReaderReadsTestPng() throws Exception {
		Files.createDirectories(dir.resolve("root/test"));
		Files.write(dir.resolve("root/test/test.png"), CONTENT);
		// The request carries no file path, so the reader itself is expected to find test/test.png
		// and return it under its bare name.
		SVSFileModel got = new ProofImageReader().doWork(new MockHttpServletRequest("GET", "/proof"));
		assertEquals("test.png", got.getFileName());
		assertArrayEquals(CONTENT, got.getFileBuffer());
	}

	private static SVSFileModel model(String path, String name) {
		SVSFileModel model = new SVSFileModel(path, name);
		// A copy, so the helper cannot change the constant that the assertions compare against.
		model.setFileBuffer(CONTENT.clone());
		return model;
	}
}
