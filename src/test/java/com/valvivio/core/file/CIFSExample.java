package com.valvivio.core.file;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.models.SVSFileModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Example: resizes a local image, puts it into the folder "example" on the share that .ci/smb
 * starts, lists that folder and reads the file back. The README gives the command that runs it.
 */
public class CIFSExample {

	/**
	 * The share that .ci/smb starts. CIFSFileHelper reads these once, when it loads, so they are
	 * set before its first use.
	 */
	static void useShare() {
		FileSystemConstants.setSMB_SERVER("localhost");
		FileSystemConstants.setSMB_SHARE_NAME("files$");
		FileSystemConstants.setSMB_SHARE_USERNAME("smbtest");
		FileSystemConstants.setSMB_SHARE_PASSWORD("smbtest-pass");
		FileSystemConstants.setSMB_SHARE_DOMAIN("WORKGROUP");
	}

	public static void main(String[] args) throws Exception {
		useShare();
		Path image = Paths.get(args.length > 0 ? args[0] : "src/test/resources/example.png");
		GenericFileHelper cifs = new GenericFileHelper(FileSystemConstants.FILESYSTEM_TYPES.CIFS);

		SVSFileModel model = new SVSFileModel("example", image.getFileName().toString());
		model.setFileBuffer(Files.readAllBytes(image));
		cifs.resizeImageFile(model, 200, 200);
		cifs.createDirectory("example/");
		cifs.putFile(model);
		System.out.println("put:     " + model);
		System.out.println("listing: " + cifs.getDirectoryListing("example/", GenericFileHelper.LIST_FILTER.FILE));
		System.out.println("read:    " + cifs.getFile(new SVSFileModel("example", model.getFileName())));
	}
}
