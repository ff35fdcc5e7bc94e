package com.valvivio.core.file;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;
import com.valvivio.core.file.util.ImageResizeHelper;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade that sends each operation to the backend chosen at construction.
 */
public class GenericFileHelper {
	private static Logger log = LoggerFactory.getLogger(GenericFileHelper.class);
	public enum LIST_FILTER {DIR, FILE, ALL}
	public FileSystemConstants.FILESYSTEM_TYPES fileSystemType = FileSystemConstants.FILESYSTEM_TYPES.DEFAULT;
	
	/**
	 * Constructor to configure the file type needed
	 * @param fileSystemType
	 */
	public GenericFileHelper(FileSystemConstants.FILESYSTEM_TYPES fileSystemType){
		this.fileSystemType = fileSystemType;
	}
	
	/**
	 * The no-argument form selects WEBDAV, not the DEFAULT the field starts with.
	 */
	public GenericFileHelper(){
		this.fileSystemType = FileSystemConstants.FILESYSTEM_TYPES.WEBDAV;
	}
	
	/**
	 * Get SVS file using the configured file system
	 * @param : file 	SVSFileModel to be retrieved
	 */
	public SVSFileModel getFile(SVSFileModel file) throws GenericFileHelperException{
		SVSFileModel retFile = null;
		// DEFAULT reads through WebDAV, but its writes, deletes and directory creation go through
		// FTP, and its existence checks and listings through CIFS.
		switch(fileSystemType){
			case DEFAULT 	: retFile = WebDavFileHelper.getInstance().getFile(file);
						  	  break;
			case CIFS 		: retFile = CIFSFileHelper.getInstance().getCIFSFile(file);
						  	  break;
			case WEBDAV 	: retFile = WebDavFileHelper.getInstance().getFile(file);
						  	  break;
			case FTP 		: retFile = FTPFileHelper.getInstance().getFile(file);
						  	  break;
			default			: retFile = file;
						  	  break;
		}
		return retFile;
	}
	
	/**
	 * Put SVS file using the configured file system
	 * @param : file 	SVSFileModel to be stored
	 */
	public SVSFileModel putFile(SVSFileModel file) throws GenericFileHelperException{
		SVSFileModel retFile = null;
		switch(fileSystemType){
			case DEFAULT 	: retFile = FTPFileHelper.getInstance().putFile(file);
						  	  break;
			case CIFS 		: retFile = CIFSFileHelper.getInstance().putCIFSFile(file);
						  	  break;
			case WEBDAV 	: retFile = WebDavFileHelper.getInstance().putFile(file);
						  	  break;
			case FTP 		: retFile = FTPFileHelper.getInstance().putFile(file);
						  	  break;
			default			: retFile = file;
						  	  break;
		}
		return retFile;
	}
	
	/**
	 * Delete File
	 * @param filePath
	 */
	public void deleteFile(String filePath){
		switch(fileSystemType){
			case DEFAULT 	: FTPFileHelper.getInstance().deleteFile(filePath);
							  break;
			case CIFS 		: CIFSFileHelper.getInstance().deleteCIFSFile(filePath);
							  break;
			// WEBDAV has no delete of its own here and falls through to FTP.
			case WEBDAV 	:
			case FTP 		: FTPFileHelper.getInstance().deleteFile(filePath);
							  break;
		}
	}
	
	/**
	 * Create directory
	 * @param dirName
	 */
	public void createDirectory(String dirName){
		switch(fileSystemType){
			case DEFAULT 	: FTPFileHelper.getInstance().createDirectory(dirName);
							  break;
			case CIFS 		: CIFSFileHelper.getInstance().createCIFSDirectory(dirName);
							  break;
			// WEBDAV directory creation falls through to FTP.
			case WEBDAV 	:
			case FTP 		: FTPFileHelper.getInstance().createDirectory(dirName);
							  break;
		}
	}
	
	/**
	 * Test whether file exists
	 */
	public boolean doesFileExist(String filePath){
		switch(fileSystemType){
			case DEFAULT 	: return CIFSFileHelper.getInstance().doesFileExist(filePath);
			case CIFS 		: return CIFSFileHelper.getInstance().doesFileExist(filePath);
			// WEBDAV and FTP always report false.
			default			: return false;
		}
	}
	
	/**
	 * Test whether file exists
	 */
	public boolean doesFileExist(SVSFileModel file){
		switch(fileSystemType){
			case DEFAULT 	: return CIFSFileHelper.getInstance().doesFileExist(file);
			case CIFS 		: return CIFSFileHelper.getInstance().doesFileExist(file);
			default			: return false;
		}
	}
	
	/**
	 * Upload files using Apache upload; the files are not written through the file helpers,
	 * just the list of files uploaded using multipart-form is returned
	 * @param request HttpServletRequest
	 * @return List<SVSFileModel>
	 */
	public List<SVSFileModel> uploadFiles(HttpServletRequest request){
		ApacheUploadHelper apacheUpload = new ApacheUploadHelper();
		return apacheUpload.uploadFilesFromRequest(request);
	}
	
	/**
	 * Resize SVS file object
	 * @param :file
	 * @param :w target width
	 * @param :h target height
	 */
	public SVSFileModel resizeImageFile(SVSFileModel file, int w, int h) throws GenericFileHelperException{
		log.info("[resizeImageFile]"+file.getFileName()+" to: width="+w+" height="+h);
		ImageResizeHelper irh = new ImageResizeHelper();
		try{
			file.setFileBuffer(irh.resizeImage(file.getFileBuffer(), w, h));
		}catch(Exception e){
			log.error("Error resizing file : ", e.toString());
			throw new GenericFileHelperException("resizeImageFile failed ");
		}
		return file;
	}
	
	public List<String> getDirectoryListing(String dir, LIST_FILTER filter) throws GenericFileHelperException{
		switch(fileSystemType){
			case DEFAULT 	: return CIFSFileHelper.getInstance().getSmbList(dir, filter);
			case CIFS 		: return CIFSFileHelper.getInstance().getSmbList(dir, filter);
			// Backends other than DEFAULT and CIFS return null, not an empty list, so callers must
			// check.
			default			: return null;
		}
	}
}
