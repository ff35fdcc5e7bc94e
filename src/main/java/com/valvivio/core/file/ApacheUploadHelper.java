/*
 * Parses a multipart servlet request with Commons FileUpload and turns each parsed part, plain
 * form fields included, into an SVSFileModel carrying its content type, form field name and full
 * bytes. Errors never reach the caller: they are logged, and whatever the list held so far is
 * returned.
 */
package com.valvivio.core.file;

import com.valvivio.core.file.models.SVSFileModel;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApacheUploadHelper {
	private static Logger log = LoggerFactory.getLogger(ApacheUploadHelper.class);

	public List<SVSFileModel> uploadFilesFromRequest(HttpServletRequest request) {
		List<FileItem> items = new ArrayList<FileItem>();
		FileItemFactory factory = new DiskFileItemFactory();
		List<SVSFileModel> svsFileList = new ArrayList<SVSFileModel>();
		ServletFileUpload upload;
		try {
			int contentLength = request.getContentLength();
			// getContentLength gives -1 when the length is unknown, so such requests, like empty
			// ones, return an empty list.
			if (contentLength > 0) {
				upload = new ServletFileUpload(factory);
				items = upload.parseRequest(request);
				for (int x = 0; x < items.size(); x++) {
					 SVSFileModel svsFile = new SVSFileModel();
					 FileItem item = items.get(x);
					 svsFile.setFileType(item.getContentType());
					 svsFile.setFileName(item.getFieldName());
					 log.info("[uploadFilesFromRequest]#" + x);
					 // get() loads the part's entire content into memory.
					 svsFile.setFileBuffer(item.get());
					 log.info("UPLOADED FILE WITH BYTE[] LENGTH="+svsFile.getFileBuffer().length);
					 
					 svsFileList.add(svsFile);
				}
			}
		} catch (Exception e) {
			log.error("ERROR WHILE TRYING TO PROCESS UPLOADED FILES : " + e.getMessage());
		}

		return svsFileList;
	}
}
