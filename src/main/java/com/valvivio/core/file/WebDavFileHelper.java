package com.valvivio.core.file;

import com.googlecode.sardine.Sardine;
import com.googlecode.sardine.SardineFactory;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebDavFileHelper {

	private static Logger log = LoggerFactory.getLogger(WebDavFileHelper.class);
	
	/**
	 * Host name without a scheme that every request of this instance goes to; the field
	 * initializer reads WEBDAV_URL when the instance is created, and the constructor may replace
	 * it with the failover host.
	 */
	private String WEBDAV_ACTIVE_URL = FileSystemConstants.WEBDAV_URL;
	
	/**
	 * Private, so callers go through getInstance; the probe runs here, so creating a helper can
	 * block for the name lookup plus up to 1000 ms.
	 */
	private WebDavFileHelper() {
		try {
			// a failed lookup, or a server that does not answer within a second, switches to the failover
			if (!InetAddress.getByName(WEBDAV_ACTIVE_URL).isReachable(1000)) {
				log.error("**Primary WebDav server does not answer -> switching to failover**");
				WEBDAV_ACTIVE_URL=FileSystemConstants.WEBDAV_URL_FAILOVER;
			}
		}
		catch (Exception e) {
			
			log.error("**Problem with Primary WebDav server -> switching to failover**",e);
			WEBDAV_ACTIVE_URL=FileSystemConstants.WEBDAV_URL_FAILOVER;
		}
	}
	
	/**
	 * Returns a fresh helper on every call, so every call repeats the host probe; a caller making
	 * many requests can keep one instance.
	 */
	public static WebDavFileHelper getInstance(){

		return new WebDavFileHelper();
	}
	
	/**
	 * Fills the model's buffer with the fetched bytes. On any error the model is returned with its
	 * previous buffer; a failed request leaves its error text in fileMsg, and an answer other than
	 * 200 leaves "ERROR READING FILE".
	 */
	public SVSFileModel getFile(SVSFileModel file){
		
		try {
			WebResource imageWr = null;
	
			Client client = Client.create();
			ClientResponse response = null;
	       
	       String fileURL = "http://"+WEBDAV_ACTIVE_URL+file.getFilePath()+file.getFileName();
	      
	       log.info("Fetching File URL :"+fileURL);
			try {
				imageWr =client.resource(fileURL);
				// The GET sends no credentials, unlike the upload in putFile.
				response = imageWr.accept("*/*").get(ClientResponse.class);
				
			
			} catch (ClientHandlerException ce) {
				log.error("ClientHandler Exception for file : {}** : ", fileURL,ce);
				file.setFileMsg(ce.toString());
				// Returns before the copy, so the model's buffer is not touched.
				return file;
			}
	
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole body is read into memory before the status is checked.
			IOUtils.copy(response.getEntityInputStream(),bos);
			response.close();
			client.destroy();
			if (response.getStatus() != 200) {
				log.error("**WebDav answered {} for file : {}**", response.getStatus(), fileURL);
				file.setFileMsg("ERROR READING FILE");
				return file;
			}
		    
			// Replacing the buffer also changes getFileSize, which reports the buffer length.
			file.setFileBuffer(bos.toByteArray());
			
		} catch (Exception e) {

			// Unlike the two branches above, this path leaves fileMsg as it was.
			log.error("Unexpected Error in WebDav getFile :",e);
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Uploads the model's buffer to the active host with the configured WebDAV user name and
	 * password, and returns the same model; a failure is logged and its exception text is stored
	 * in fileMsg rather than thrown.
	 */
	public SVSFileModel putFile(SVSFileModel file) throws GenericFileHelperException{
		
		try {
		
			Client client = Client.create();
			client.addFilter(new HTTPBasicAuthFilter(FileSystemConstants.WEBDAV_USERNAME, FileSystemConstants.WEBDAV_PASSWD));
	       String fileURL = "http://"+WEBDAV_ACTIVE_URL+file.getFilePath()+file.getFileName();
	      
	       log.info("Putting File at URL :"+fileURL);
	       // getFileSize reads the buffer length, so this logs the number of bytes about to be
	       // sent.
	       log.info("File Size :"+file.getFileSize());
		
			try {
				Sardine sardine = SardineFactory.begin(FileSystemConstants.WEBDAV_USERNAME, FileSystemConstants.WEBDAV_PASSWD);
					// The whole in-memory buffer goes out in one PUT; a model whose buffer was
					// never set sends its one-byte default buffer.
					sardine.put(fileURL,file.getFileBuffer());
		
			} catch (Exception e) {
				log.error("Exception for file : {}** : ", fileURL,e);
				file.setFileMsg(e.toString());
			}
			
		} catch (Exception e) {

			log.error("Unexpected Error in WebDav putFile :",e);
			file.setFileMsg(e.toString());
		}
		
	    return file;
	}
	
	public void deleteFile(String filePath){
		
	}
	
	public boolean doesFileExist(String filePath){
		return false;
		
	}
	
	public boolean doesFileExist(SVSFileModel file){
		
		return false;
	}
	
	/**
	 * Joins path and name with "/", unlike the URL in getFile and putFile: "/svs" and "a.jpg" give
	 * "/svs/a.jpg", and a path already ending in "/" gives a doubled slash.
	 */
	public String buildFullPath(SVSFileModel file){
		
		StringBuffer fullPath = new StringBuffer("");
		fullPath.append(file.getFilePath());
		fullPath.append("/");
		fullPath.append(file.getFileName());
		
		return fullPath.toString();
	}
}
