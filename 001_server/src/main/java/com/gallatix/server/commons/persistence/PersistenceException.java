package com.gallatix.server.commons.persistence;

/**
 * Thrown if error persisting an object.
 *
 */
public class PersistenceException extends Exception {

	
	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 8411626415633468417L;

	/**
	 * Constructor
	 */
	public PersistenceException() {
		super();
	}

	/**
	 * Constructor 
	 * 
	 * @param exceptionText			- Exception text.
	 */
	public PersistenceException(String exceptionText) {
		super(exceptionText);
	}

	/**
	 * Constructor
	 * 
	 * @param anException			- Root exception cause
	 */
	public PersistenceException(Throwable anException) {
		// The message is taken from the cause's toString(), or null when the cause is null.
		super(anException);
	}

	/**
	 * Constructor
	 * 
	 * @param exceptionText			- Exception text
	 * @param anException			- Root exception cause
	 */
	public PersistenceException(String exceptionText, Throwable anException) {
		super(exceptionText, anException);
	}

}
