/*
 * Carries one file's location, content and status between callers and the file helpers. filePath
 * and fileName locate the file, fileBuffer holds its bytes, and fileMsg receives the error text
 * that WebDavFileHelper writes instead of throwing, so callers check fileMsg after each call.
 * Fields start as empty strings, zero and a one-byte buffer, and stay non-null unless a
 * constructor or setter is given null.
 */
package com.valvivio.core.file.models;

import java.io.Serializable;

public class SVSFileModel implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public SVSFileModel(String filePath, String fileName){
		
		this.filePath=filePath;
		this.fileName=fileName;
	}

	
	public SVSFileModel(){
	}
	
	private String filePath = "";
	private String fileName = "";
	private String fileType = "";
	private long fileSize = 0;
	/**
	 * With this one-byte default, a new model reports size 1 and toString shows length 1, not 0.
	 */
	private byte[] fileBuffer = new byte[1];
	private String fileMsg = "";
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileType() {
		return fileType;
	}
	
	public void setFileMsg(String fileMsg) {
		this.fileMsg = fileMsg;
	}


	public String getFileMsg() {
		return fileMsg;
	}


	@Deprecated
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	// the size is always taken from the buffer
	public long getFileSize() {
		return this.fileBuffer.length;
	}
	/**
	 * A null buffer makes getFileSize and toString throw NullPointerException, since both read its
	 * length.
	 */
	public void setFileBuffer(byte[] fileBuffer) {
		this.fileBuffer = fileBuffer;
	}
	public byte[] getFileBuffer() {
		return fileBuffer;
	}
	
	/**
	 * Prints the name, type and buffer length only, without the path or the bytes.
	 */
	@Override
	public String toString() {
		
		StringBuffer data = new StringBuffer();
		
		data.append("[SVSFILEOBJECT]");
		
		data.append("[name=");
		data.append(this.getFileName());
		data.append("][type=");
		data.append(this.getFileType());
		data.append("][fileBufferlength=");
		data.append(this.getFileBuffer().length);
		data.append("]");
		
		return data.toString();
	}
}
