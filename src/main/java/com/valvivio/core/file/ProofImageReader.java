package com.valvivio.core.file;

import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class ProofImageReader implements ISVSFileManager, Serializable{
	
	private static final long serialVersionUID = 1L;

	@Override
	public SVSFileModel doWork(HttpServletRequest req) throws GenericFileHelperException {
		System.out.print("URI " + req.getRequestURI());
		// The no-argument helper uses WebDAV, so this always fetches test.png from the folder
		// "/test/", whatever the request URI.
		GenericFileHelper gfh = new GenericFileHelper();
		SVSFileModel svsFileModel = new SVSFileModel();
		svsFileModel.setFileName("test.png");
		svsFileModel.setFilePath("/test/");
		return gfh.getFile(svsFileModel);
	}

}
