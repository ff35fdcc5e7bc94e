/*
 * Checks GenericFileHelper's CIFS mode against a live Samba share by creating folders and then
 * writing, checking, listing, reading and deleting files. Failures are expected as messages on the
 * returned model, not as exceptions. All tests use the same share, so the files they write are
 * deleted at the end.
 */
package com.valvivio.core.file;

import static org.junit.jupiter.api.Assertions.*;

import com.valvivio.core.file.GenericFileHelper.LIST_FILTER;
import com.valvivio.core.file.constants.FileSystemConstants.FILESYSTEM_TYPES;
import com.valvivio.core.file.models.SVSFileModel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Runs against the Samba share that .ci/smb starts on loopback.
 */
class CIFSFileHelperTest {

	static {
		// Runs when the class initializes, before JUnit builds an instance, so the settings are in
		// place before the field below makes a helper.
		CIFSExample.useShare();
	}

	/**
	 * JUnit makes a new test instance for each test method by default, so each test gets its own
	 * helper.
	 */
	private final GenericFileHelper cifs = new GenericFileHelper(FILESYSTEM_TYPES.CIFS);

	@Test
	void roundTripThroughTheShare() throws Exception {
		cifs.createDirectory("rt/sub/");
		assertTrue(cifs.doesFileExist("rt/sub/"));

		// Zero, 0xff and a CR LF pair make any byte-altering transfer fail the array comparison
		// after the read.
		SVSFileModel put = model("rt/sub", "scan.tiff", new byte[] {0, 1, 2, (byte) 0xff, 13, 10});
		cifs.putFile(put);
		assertTrue(cifs.doesFileExist("rt/sub/scan.tiff"));
		assertTrue(cifs.doesFileExist(new SVSFileModel("rt/sub", "scan.tiff")));
		// Listings give full paths and put a trailing slash on folders; rt holds only the folder,
		// so the FILE filter yields an empty list.
		assertEquals(Arrays.asList("rt/sub/"), cifs.getDirectoryListing("rt/", LIST_FILTER.DIR));
		assertEquals(Collections.emptyList(), cifs.getDirectoryListing("rt/", LIST_FILTER.FILE));
		assertEquals(Arrays.asList("rt/sub/scan.tiff"), cifs.getDirectoryListing("rt/sub/", LIST_FILTER.FILE));
		assertEquals(Arrays.asList("rt/sub/scan.tiff"), cifs.getDirectoryListing("rt/sub/", LIST_FILTER.ALL));

		SVSFileModel got = cifs.getFile(new SVSFileModel("rt/sub", "scan.tiff"));
		assertArrayEquals(put.getFileBuffer(), got.getFileBuffer());
		// The type is expected to come from the name's extension, and an empty message marks
		// success.
		assertEquals("tiff", got.getFileType());
		assertEquals("", got.getFileMsg());

		cifs.deleteFile("rt/sub/scan.tiff");
		assertFalse(cifs.doesFileExist("rt/sub/scan.tiff"));
	}

	@Test
	void missingFileOrFolderIsReported() throws Exception {
		// A missing file is reported through this message on the returned model rather than
		// thrown.
		SVSFileModel got = cifs.getFile(new SVSFileModel("rt", "missing.png"));
		assertEquals("ERROR READING FILE", got.getFileMsg());

		SVSFileModel put = cifs.putFile(model("no-such-folder", "lost.txt", new byte[] {1}));
		assertTrue(put.getFileMsg().contains("SmbException"), put.getFileMsg());
	}

	@Test
	void emptyBufferLeavesTheFileAsItWas() throws Exception {
		cifs.createDirectory("empty/");
		cifs.putFile(model("empty", "keep.txt", new byte[] {7, 8}));
		// An empty buffer is expected to leave the stored file alone, so the earlier two bytes
		// survive.
		cifs.putFile(model("empty", "keep.txt", new byte[0]));
		assertArrayEquals(new byte[] {7, 8}, cifs.getFile(new SVSFileModel("empty", "keep.txt")).getFileBuffer());
		cifs.deleteFile("empty/keep.txt");
	}

	@Test
	void defaultChecksAndListsThroughTheShare() throws Exception {
		// DEFAULT is expected to check and list through the same share the CIFS helper writes to.
		GenericFileHelper fallback = new GenericFileHelper(FILESYSTEM_TYPES.DEFAULT);
		cifs.createDirectory("dflt/");
		cifs.putFile(model("dflt", "a.txt", new byte[] {1}));
		assertTrue(fallback.doesFileExist("dflt/a.txt"));
		assertTrue(fallback.doesFileExist(new SVSFileModel("dflt", "a.txt")));
		assertEquals(Arrays.asList("dflt/a.txt"), fallback.getDirectoryListing("dflt/", LIST_FILTER.ALL));
		cifs.deleteFile("dflt/a.txt");
		assertFalse(fallback.doesFileExist("dflt/a.txt"));
	}

	static SVSFileModel model(String path, String name, byte[] content) {
		SVSFileModel model = new SVSFileModel(path, name);
		model.setFileBuffer(content);
		return model;
	}
}
