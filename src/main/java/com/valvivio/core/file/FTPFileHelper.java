/*
 * Transfers, deletes and creates files on an FTP server with Commons Net, choosing between the
 * primary and failover host when an instance is built. getInstance returns a new helper on each
 * call, so the reachability probe runs every time; each transfer, delete or mkdir then opens its
 * own connection, logs in, runs one command, logs out and disconnects in finally. Errors are
 * logged, and only putFile reports them back, through fileMsg.
 */
package com.valvivio.core.file;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPFileHelper {
	private static Logger log = LoggerFactory.getLogger(FTPFileHelper.class);
	/**
	 * Per-instance host; the constructor may replace the primary with the failover, and every
	 * later connect uses this value.
	 */
	private String FTP_ACTIVE_URL = FileSystemConstants.FTP_URL;

	/**
	 * A failed lookup, or a primary host that does not answer within a second, switches to the
	 * failover host.
	 */
	private FTPFileHelper(){
		try{
			// The probe tests host reachability, not the FTP port, and waits at most 1000 ms.
			if(!InetAddress.getByName(FTP_ACTIVE_URL).isReachable(1000)){
				log.error("**Primary FTP server does not answer -> switching to failover**");
				FTP_ACTIVE_URL = FileSystemConstants.FTP_FAILOVER;
			}
		}catch(Exception e){
			log.error("**Problem with Primary FTP server -> switching to failover**",e);
			FTP_ACTIVE_URL = FileSystemConstants.FTP_FAILOVER;
		}
	}

	public static FTPFileHelper getInstance(){
		return new  FTPFileHelper();
	}

	public SVSFileModel getFile(SVSFileModel file){
		log.debug("GET File FTP ["+FTP_ACTIVE_URL+":{}] => {}", FileSystemConstants.FTP_DEFAULT_PORT, file.toString());
		FTPClient client = new FTPClient();
		try{ 
			client.connect(FTP_ACTIVE_URL, FileSystemConstants.FTP_DEFAULT_PORT);
			client.login(FileSystemConstants.FTP_USERNAME, FileSystemConstants.FTP_PASSWD);
			// Binary type keeps the bytes unchanged; Commons Net otherwise defaults to ASCII with
			// line-ending conversion.
			client.setFileType(FTP.BINARY_FILE_TYPE);
			// Path and name are concatenated with no separator, so path "/test/" and name
			// "test.png" give "/test/test.png".
			InputStream is = client.retrieveFileStream(file.getFilePath() + file.getFileName());
			// If the server refuses the retrieval the stream is null, the read throws, and the
			// catch leaves the buffer as passed.
			file.setFileBuffer(IOUtils.toByteArray(is));	
			is.close();
			// After the transfer stream is closed, completePendingCommand reads the server's
			// completion reply, which must happen before any further command such as logout.
			client.completePendingCommand();
			client.logout();
			log.debug("FILE GET={}", file.toString());
		}catch(Exception e){
			log.error("Unexpected Error in FTP getFile :", e);
		}finally{
			try{
				// Runs on every path, including after a failed connect, so the socket is released
				// whatever happened.
				client.disconnect();
			}catch(IOException e){
				log.error("Unexpected Error in FTP disconnect :", e);
			}
		}
		return file;
	}

	/**
	 * Stores at path plus name, where getFile reads it. fileMsg ends up "true", "false" or the
	 * exception text.
	 */
	public SVSFileModel putFile(SVSFileModel file) throws GenericFileHelperException{
		log.debug("PUT File FTP {}:{} <= {}", FTP_ACTIVE_URL, FileSystemConstants.FTP_DEFAULT_PORT, file.toString());
		FTPClient client = new FTPClient();
		try{ 
			client.connect(FTP_ACTIVE_URL, FileSystemConstants.FTP_DEFAULT_PORT);
			client.login(FileSystemConstants.FTP_USERNAME, FileSystemConstants.FTP_PASSWD);
			client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
			client.setFileType(FTP.BINARY_FILE_TYPE);
			// A null buffer throws here and its text lands in fileMsg.
			InputStream input = new ByteArrayInputStream(file.getFileBuffer());
			String putSuccess = String.valueOf(client.storeFile(file.getFilePath() + file.getFileName(), input));
			file.setFileMsg(putSuccess);
			log.debug("FTP PUT FILE SUCCESS FLAG : {}", file.getFileMsg());			
			client.logout();
		}catch(Exception e){
			log.error("Unexpected Error in FTP deletefile :", e);
			file.setFileMsg(e.toString());
		}finally{
			try{
				client.disconnect();
			}catch(IOException e){
				log.error("Unexpected Error in FTP disconnect :", e);
			}
		}
		return file;
	}

	public void deleteFile(String filePath) {
		log.debug("DELETE File FTP [{}:{}] <= {}", FTP_ACTIVE_URL, FileSystemConstants.FTP_DEFAULT_PORT, filePath);
		FTPClient client = new FTPClient();
		try{ 
			client.connect(FTP_ACTIVE_URL, FileSystemConstants.FTP_DEFAULT_PORT);
			client.login(FileSystemConstants.FTP_USERNAME, FileSystemConstants.FTP_PASSWD);
			// The path is used as given and the boolean result is ignored, so the caller gets the
			// same outcome whether or not the server deleted anything.
			client.deleteFile(filePath);
			client.logout();
		}catch(Exception e){
			log.error("Unexpected Error in FTP putFile :", e);
		}finally{
			try{
				client.disconnect();
			}catch(IOException e){
				log.error("Unexpected Error in FTP disconnect :", e);
			}
		}
	}

	public void createDirectory(String dirPath) {
		log.debug("Make Directory FTP [{}:{}] <= {}", FTP_ACTIVE_URL, FileSystemConstants.FTP_DEFAULT_PORT, dirPath);
		FTPClient client = new FTPClient();
		try{ 
			client.connect(FTP_ACTIVE_URL, FileSystemConstants.FTP_DEFAULT_PORT);
			client.login(FileSystemConstants.FTP_USERNAME, FileSystemConstants.FTP_PASSWD);
			// The boolean result of makeDirectory is ignored, so a refusal is neither logged nor
			// returned.
			client.makeDirectory(dirPath);
			client.logout();
		}catch(Exception e){
			log.error("Unexpected Error in FTP makeDirectory :", e);
		}finally{
			try{
				client.disconnect();
			}catch(IOException e){
				log.error("Unexpected Error in FTP disconnect :", e);
			}
		}
	}

	public boolean doesFileExist(String filePath) {
		//existence check is not implemented for FTP, always reports missing
		return false;
	}

	public boolean doesFileExist(SVSFileModel file){
		//existence check is not implemented for FTP, always reports missing
		return false;
	}
	
	public String buildFullPath(SVSFileModel file){
		StringBuffer fullPath = new StringBuffer("");
		// Joins with a slash, unlike getFile and putFile: path "docs" and name "a.pdf" give
		// "docs/a.pdf".
		fullPath.append(file.getFilePath());
		fullPath.append("/");
		fullPath.append(file.getFileName());
		return fullPath.toString();
	}
}
