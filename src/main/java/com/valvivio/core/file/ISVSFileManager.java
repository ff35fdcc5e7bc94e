package com.valvivio.core.file;

import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;

import javax.servlet.http.HttpServletRequest;

/**
 * Single entry point for a file task driven by an HTTP request.
 */
public interface ISVSFileManager {
	
	/**
	 * Perform a file task for the given request.
	 * This helps to concentrate all file management operations in one interface
	 * @param req
	 * @return
	 * @throws GenericFileHelperException
	 */
	public SVSFileModel doWork(HttpServletRequest req) throws GenericFileHelperException;
	
}
