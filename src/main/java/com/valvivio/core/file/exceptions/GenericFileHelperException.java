/*
 * Checked exception that only carries a message; WebDavFileHelper.putFile declares it.
 */
package com.valvivio.core.file.exceptions;

import java.io.Serializable;

public class GenericFileHelperException extends Exception implements Serializable{

	private static final long serialVersionUID = -4877090881872369082L;

	public GenericFileHelperException(String message) {
		super(message);
	}

}
