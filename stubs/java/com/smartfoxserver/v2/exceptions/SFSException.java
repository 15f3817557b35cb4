// Replacement for the SmartFox 2X client's SFSException (outside code that no registry serves; not the
// vendor's): the checked exception an event listener may throw.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
	private static final long serialVersionUID = 1L;

	public SFSException(String message) {
		super(message);
	}
}
