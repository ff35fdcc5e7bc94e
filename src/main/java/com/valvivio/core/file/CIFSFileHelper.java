/*
 * Reads, writes, deletes, lists and probes files on one SMB share through jCIFS, resolving every
 * path against a base URL built once from FileSystemConstants. Loading the class builds that URL
 * and then the single shared instance, whose constructor logs on and leaves the NTLM credentials
 * in static fields that every SmbFile below is opened with. Most methods log SMB and URL errors
 * and fall back to a default result (the model as passed, fileMsg text, or false), while
 * getSmbList and authSmb raise GenericFileHelperException.
 */
package com.valvivio.core.file;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbSession;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CIFSFileHelper {
	private static Logger log = LoggerFactory.getLogger(CIFSFileHelper.class);
	/**
	 * Assigned by initSmbSession before the logon attempt, so it stays null only when the server
	 * name cannot be resolved.
	 */
	static NtlmPasswordAuthentication auth = null;
	static UniAddress uniaddress = null;

	final static String CIFSBaseURL = buildBaseSmbPath();
	/**
	 * Must stay below the auth, uniaddress and CIFSBaseURL initialisers: static initialisers run
	 * in textual order, so an earlier position would let the constructor see a null base URL and
	 * then have its credentials reset to null.
	 */
	final static CIFSFileHelper cifs = new  CIFSFileHelper();

	private CIFSFileHelper(){
		initSmbSession();
		log.info("[***Initiating SMB Connection to {}***]({})", FileSystemConstants.SMB_SERVER, CIFSBaseURL);
	}

	public static CIFSFileHelper getInstance(){
		return cifs;
	}

	public SVSFileModel getCIFSFile(SVSFileModel file) throws GenericFileHelperException{
		SmbFileInputStream sfis = null;
		try {
			log.info("[CIFS]getting byte stream for file : {}",file.getFileName());
			SmbFile smbFile = authSmb(file);
			// isFile is false both for a missing path and for a directory; either way the buffer
			// is left as passed and only fileMsg is set.
			if(smbFile.isFile()) {
				sfis = new SmbFileInputStream(smbFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[FileSystemConstants.SMB_BLOCK_SIZE];
				int i=0;
				// Copies in SMB_BLOCK_SIZE chunks, writing only the i bytes each read returned,
				// until read signals end of stream with -1.
				while (-1 != (i = sfis.read(buffer))) {
					bos.write(buffer, 0, i);
				}
				bos.flush();
				file.setFileBuffer(bos.toByteArray());

				// The type is the text after the last dot: "scan.v2.pdf" gives "pdf", while a name
				// with no dot gives lastIndexOf -1 and so the whole name.
				int dotIndex = smbFile.getName().lastIndexOf(".");
				file.setFileType(smbFile.getName().substring(dotIndex+1, smbFile.getName().length()));
				sfis.close();
			}else{
				log.error("**The file you tried to get might not exist**" + file.getFileName());
				file.setFileMsg("ERROR READING FILE");
			}
			log.info("[CIFS]file stream processed successfully for : "+file.getFileName()+"|SIZE="+file.getFileBuffer().length);
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]getFile SMB exception : ",e);
		} catch (MalformedURLException e) {
			log.error("[CIFSFileHelper]getFile URL exception : ",e);
		} catch (UnknownHostException e) {
			log.error("[CIFSFileHelper]getFile HOST exception : ",e);
		} catch (IOException e) {
			log.error("[CIFSFileHelper]getFile IO exception : ",e);
		} finally {
			// Releases the stream when reading stops on an exception; after the normal close it is
			// a second, quiet close.
			IOUtils.closeQuietly(sfis);
		}
		return file;
	}

	/**
	 * Only a non-empty buffer is written, so a zero-length buffer leaves the remote file
	 * untouched. A failed write leaves its error text in fileMsg.
	 */
	public SVSFileModel putCIFSFile(SVSFileModel file) throws GenericFileHelperException{
		SmbFileOutputStream sfos = null;
		try {
			if(file.getFileBuffer().length>0){
				log.info("CIFS BEGIN WRITING SMBFILE : "+file.getFileName());
				// authSmb's GenericFileHelperException is not caught below, so a malformed URL
				// reaches the caller rather than fileMsg.
				sfos = new SmbFileOutputStream(authSmb(file));
				sfos.write(file.getFileBuffer());
				log.info("CIFS FINISH WRITING SMBFILE : "+file.getFileName());
				sfos.close();
			}
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]getFile SMB exception : "+e.toString());
			file.setFileMsg(e.toString());
		} catch (MalformedURLException e) {
			log.error("[CIFSFileHelper]getFile URL exception : "+e.toString());
			file.setFileMsg(e.toString());
		} catch (UnknownHostException e) {
			log.error("[CIFSFileHelper]getFile HOST exception : "+e.toString());
			file.setFileMsg(e.toString());
		} catch (IOException e) {
			log.error("[CIFSFileHelper]IO Exception exception : "+e.toString());
			file.setFileMsg(e.toString());
		} finally {
			IOUtils.closeQuietly(sfos);
		}
		return file;
	}

	public void deleteCIFSFile(String filePath){
		try {
			if(filePath!=null){
				log.info("CIFS DELETING SMBFILE : "+filePath);
				SmbFile file = new SmbFile(buildFullSmbPath(filePath), auth);
				file.delete();
				log.info("CIFS FILE DELETED :"+filePath);
			}
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]getFile SMB exception : "+e.toString());
		} catch (MalformedURLException e) {
			log.error("[CIFSFileHelper]getFile URL exception : "+e.toString());
		}
	}

	public void createCIFSDirectory(String filePath){
		try {
			if(filePath!=null){
				log.info("CIFS DELETING SMBFILE : "+filePath);
				SmbFile file = new SmbFile(buildFullSmbPath(filePath), auth);
				// mkdirs also creates any missing parent directories; its errors are only logged.
				file.mkdirs();
				log.info("CIFS FILE DELETED :"+filePath);
			}
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]getFile SMB exception : "+e.toString());
		} catch (MalformedURLException e) {
			log.error("[CIFSFileHelper]getFile URL exception : "+e.toString());
		}
	}

	public boolean doesFileExist(String filePath){
		try {
			if(filePath==null)
				return false;

			// Network errors from exists(), a bad URL and a null path all yield false, the same
			// answer as a missing file.
			SmbFile file = new SmbFile(buildFullSmbPath(filePath), auth);
			return file.exists();
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]getFile SMB exception : "+e.toString());
		} catch (MalformedURLException e) {
			log.error("[CIFSFileHelper]getFile URL exception : "+e.toString());
		}
		return false;
	}

	public boolean doesFileExist(SVSFileModel file){
		try {
			// The model's path and name are joined as in buildFullSmbPath; a malformed URL is
			// logged and reported as false.
			SmbFile smbFile = authSmb(file);
			return smbFile.exists();
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]getFile SMB exception : "+e.toString());
		} catch (GenericFileHelperException e) {
			log.error("[CIFSFileHelper]getFile SMB exception : "+e.toString());
		}
		return false;
	}

	public List<String> getSmbList(String dir, GenericFileHelper.LIST_FILTER filter) throws GenericFileHelperException{
		List<String> smbList = new ArrayList<String>();
		try {
			SmbFile sFile = new SmbFile(buildFullSmbPath(dir), auth);
			SmbFile[] sFileArray = sFile.listFiles();
			for(int z = 0; z < sFileArray.length ; z++){
				switch(filter){
				case ALL:
					smbList.add(sFileArray[z].getCanonicalPath().replace(CIFSBaseURL, ""));
					break;
				case FILE:
					if (sFileArray[z].isFile())
						smbList.add(sFileArray[z].getCanonicalPath().replace(CIFSBaseURL, ""));
					break;
				case DIR:
					if (sFileArray[z].isDirectory())
						smbList.add(sFileArray[z].getCanonicalPath().replace(CIFSBaseURL, ""));
					break;
				}
			}
		} catch (MalformedURLException e) {
			log.error("[CIFSFileHelper]getFile URL exception : "+e.toString());
			// Unlike most operations here, listing failures are raised, so the caller never gets
			// an empty list for an unreadable directory.
			throw new GenericFileHelperException("URL malformed error");
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]getFile URL exception : "+e.toString());
			throw new GenericFileHelperException("File access error");
		}
		return smbList;
	}

	public SmbFile authSmb(SVSFileModel file) throws GenericFileHelperException{
		SmbFile sFile = null;
		String fullPath = buildFullSmbPath(file);
		log.info("SMBFILE FULL PATH : "+fullPath);
		try {
			sFile = new SmbFile(fullPath, auth);
		} catch (MalformedURLException e) {
			log.error("[CIFSFileHelper]getFile URL exception : "+e.toString());
			throw new GenericFileHelperException("URL malformed error");
		}
		return sFile;
	}
	
	public void initSmbSession(){
		try {
			uniaddress = UniAddress.getByName(FileSystemConstants.SMB_SERVER);
			auth = new NtlmPasswordAuthentication(FileSystemConstants.SMB_SHARE_DOMAIN, 
					FileSystemConstants.SMB_SHARE_USERNAME, FileSystemConstants.SMB_SHARE_PASSWORD);
			// Logging on here checks the credentials at start-up; a failure is only logged, and
			// the same auth object is still used by every later SmbFile.
			SmbSession.logon(uniaddress, auth);
		} catch (UnknownHostException e) {
			log.error("[CIFSFileHelper]authenticateCIFS HOST ERROR : "+e.toString());
		} catch (SmbException e) {
			log.error("[CIFSFileHelper]authenticateCIFS SMB ERROR : "+e.toString());
		}
	}

	//build the file location URL
	public static String buildBaseSmbPath(){
		// The trailing slash lets share-relative paths be appended directly; the result is also
		// the prefix getSmbList strips.
		StringBuffer fullPath = new StringBuffer("smb://");
		fullPath.append(FileSystemConstants.SMB_SERVER);
		fullPath.append("/");
		fullPath.append(FileSystemConstants.SMB_SHARE_NAME);
		fullPath.append("/");
		return fullPath.toString();
	}
	
	public String buildFullSmbPath(SVSFileModel file){
		StringBuffer fullPath = new StringBuffer(CIFSBaseURL);
		// Path and name are joined with a slash: path "docs" and name "a.pdf" give the base URL
		// followed by "docs/a.pdf".
		fullPath.append(file.getFilePath());
		fullPath.append("/");
		fullPath.append(file.getFileName());
		return fullPath.toString();
	}

	public String buildFullSmbPath(String file){
		StringBuffer fullPath = new StringBuffer(CIFSBaseURL);
		fullPath.append(file);
		return fullPath.toString();
	}
}
