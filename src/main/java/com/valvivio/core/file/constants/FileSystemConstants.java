/*
 * Holds connection settings for the WebDAV, FTP and SMB back ends as public static fields, each
 * with a static getter and setter. The fields are static and not final, so a setter call changes
 * the value for every later reader in the class loader. WebDavFileHelper reads the two host names
 * when an instance is created, but reads the credentials on each upload. The class implements
 * Serializable but has no instance fields, so a serialized instance carries none of these values.
 */
package com.valvivio.core.file.constants;

import java.io.Serializable;

public class FileSystemConstants implements Serializable {

	private static final long serialVersionUID = 8305144705366753370L;
		
	/**
	 * Lists four kinds, CIFS, WEBDAV, FTP and DEFAULT; nothing in this class chooses among them.
	 */
	public enum FILESYSTEM_TYPES {
		CIFS, WEBDAV,FTP,DEFAULT
	}
	/**
	 * ImageResizeHelper still uses this as its logger name, so removing it breaks that class.
	 */
	@Deprecated
	public static String DEFAULT_LOGGER = "COMMON";
	
	//WebDAV host to access the svsfiles path root
	public static String WEBDAV_URL = "webdav-primary.example";
	
	/**
	 * WebDavFileHelper switches to this host when resolving WEBDAV_URL throws or the host does not
	 * answer.
	 */
	public static String WEBDAV_URL_FAILOVER = "webdav-failover.example";
	
	/**
	 * putFile logs in to the WebDAV server with these.
	 */
	public static String WEBDAV_USERNAME = "";
	public static String WEBDAV_PASSWD = "";
	
	//FTP URL to access the svsfiles path root	 Example: 127.0.0.1
	public static String FTP_URL = "127.0.0.1";
	
	public static String FTP_FAILOVER = "127.0.0.1";
	
	public static String FTP_USERNAME = "testftp";
	public static String FTP_PASSWD = "<FTP_PASSWORD>";
	/**
	 * 21 is the standard FTP control port.
	 */
	public static int FTP_DEFAULT_PORT = 21;

	public static String SMB_SHARE_DOMAIN = "domain.example";
	public static String SMB_SHARE_USERNAME = "smbserviceuser";
	public static String SMB_SHARE_PASSWORD = "<SMB_PASSWORD>";
	public static String SMB_SHARE_NAME = "WSart-dev";
	public static String SMB_SERVER = "smbserver.example";
	public static int SMB_BLOCK_SIZE = 4096;



	/**
	 * These accessors read and write the static fields with no checks, so a null or empty value
	 * passes straight through to the helpers.
	 */
	public static String getWEBDAV_URL() {
		return WEBDAV_URL;
	}

	/**
	 * Only affects helpers created after the call; an existing WebDavFileHelper keeps the host it
	 * already chose.
	 */
	public static void setWEBDAV_URL(String wEBDAV_URL) {
		WEBDAV_URL = wEBDAV_URL;
	}

	public static String getWEBDAV_URL_FAILOVER() {
		return WEBDAV_URL_FAILOVER;
	}

	/**
	 * Read only when a helper's constructor switches to the failover host, so a change has no
	 * effect on helpers that already exist.
	 */
	public static void setWEBDAV_URL_FAILOVER(String wEBDAV_URL_FAILOVER) {
		WEBDAV_URL_FAILOVER = wEBDAV_URL_FAILOVER;
	}

	public static String getWEBDAV_USERNAME() {
		return WEBDAV_USERNAME;
	}

	/**
	 * putFile reads the credentials on each call, so a change here applies to the next upload,
	 * even on an existing helper.
	 */
	public static void setWEBDAV_USERNAME(String wEBDAV_USERNAME) {
		WEBDAV_USERNAME = wEBDAV_USERNAME;
	}

	public static String getWEBDAV_PASSWD() {
		return WEBDAV_PASSWD;
	}

	public static void setWEBDAV_PASSWD(String wEBDAV_PASSWD) {
		WEBDAV_PASSWD = wEBDAV_PASSWD;
	}

	public static String getFTP_URL() {
		return FTP_URL;
	}

	public static void setFTP_URL(String fTP_URL) {
		FTP_URL = fTP_URL;
	}

	public static String getFTP_FAILOVER() {
		return FTP_FAILOVER;
	}

	public static void setFTP_FAILOVER(String fTP_FAILOVER) {
		FTP_FAILOVER = fTP_FAILOVER;
	}

	public static String getFTP_USERNAME() {
		return FTP_USERNAME;
	}

	public static void setFTP_USERNAME(String fTP_USERNAME) {
		FTP_USERNAME = fTP_USERNAME;
	}

	public static String getFTP_PASSWD() {
		return FTP_PASSWD;
	}

	public static void setFTP_PASSWD(String fTP_PASSWD) {
		FTP_PASSWD = fTP_PASSWD;
	}

	public static int getFTP_DEFAULT_PORT() {
		return FTP_DEFAULT_PORT;
	}

	public static void setFTP_DEFAULT_PORT(int fTP_DEFAULT_PORT) {
		FTP_DEFAULT_PORT = fTP_DEFAULT_PORT;
	}

	public static String getSMB_SHARE_DOMAIN() {
		return SMB_SHARE_DOMAIN;
	}

	public static void setSMB_SHARE_DOMAIN(String sMB_SHARE_DOMAIN) {
		SMB_SHARE_DOMAIN = sMB_SHARE_DOMAIN;
	}

	public static String getSMB_SHARE_USERNAME() {
		return SMB_SHARE_USERNAME;
	}

	public static void setSMB_SHARE_USERNAME(String sMB_SHARE_USERNAME) {
		SMB_SHARE_USERNAME = sMB_SHARE_USERNAME;
	}

	public static String getSMB_SHARE_PASSWORD() {
		return SMB_SHARE_PASSWORD;
	}

	public static void setSMB_SHARE_PASSWORD(String sMB_SHARE_PASSWORD) {
		SMB_SHARE_PASSWORD = sMB_SHARE_PASSWORD;
	}

	public static String getSMB_SHARE_NAME() {
		return SMB_SHARE_NAME;
	}

	public static void setSMB_SHARE_NAME(String sMB_SHARE_NAME) {
		SMB_SHARE_NAME = sMB_SHARE_NAME;
	}

	public static String getSMB_SERVER() {
		return SMB_SERVER;
	}

	public static void setSMB_SERVER(String sMB_SERVER) {
		SMB_SERVER = sMB_SERVER;
	}

	public static int getSMB_BLOCK_SIZE() {
		return SMB_BLOCK_SIZE;
	}

	public static void setSMB_BLOCK_SIZE(int sMB_BLOCK_SIZE) {
		SMB_BLOCK_SIZE = sMB_BLOCK_SIZE;
	}

}
