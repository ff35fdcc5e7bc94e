/*
 * Checked exception that only carries a message; ImageResizeHelper throws it on IOException.
 */
package com.valvivio.core.file.exceptions;

import java.io.Serializable;

public class ImageResizeException extends Exception implements Serializable{

	private static final long serialVersionUID = -1922463363400627890L;

	public ImageResizeException(String message) {
		super(message);
	}

}
