package com.gallatix.server.commons;

import com.gallatix.commons.annotation.CoberturaIgnore;

/**
 * Simple class to hold references to managed objects.
 * 
 */
public class ManagedObject {

	/**
	 * The name of the object as registered in Naming Service.
	 */
	private final String objectName;

	/**
	 * The object reference.
	 */
	private final org.omg.CORBA.Object objectRef;

	/**
	 * The corbaloc uri used by clients to reach the object.
	 */
	private final String corbaloc;

	/**
	 * Constructor.
	 * 
	 * @param objectName The name of the object as registered in Naming Service.
	 * @param objectRef The object reference.
	 * @param corbaloc The corbaloc uri used by clients to reach the object.
	 */
	public ManagedObject(final String objectName, final org.omg.CORBA.Object objectRef, final String corbaloc) {
		super();
		this.objectName = objectName;
		this.objectRef = objectRef;
		this.corbaloc = corbaloc;
	}

	/**
	 * @return the objectName
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * @return the objectRef
	 */
	public org.omg.CORBA.Object getObjectRef() {
		return objectRef;
	}

	/**
	 * @return the corbaloc
	 */
	public String getCorbaloc() {
		return corbaloc;
	}

	/**
	 * {@inheritDoc}
	 */
	@CoberturaIgnore
	@Override
	public boolean equals(final Object obj) {
		// Equality compares corbaloc, objectName and objectRef, each null-tolerant, and stays
		// consistent with hashCode, which hashes the same three fields.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An instanceof test rather than a class test, so a subclass instance can equal a plain
		// ManagedObject.
		if (!(obj instanceof ManagedObject)) {
			return false;
		}
		ManagedObject other = (ManagedObject) obj;
		if (corbaloc == null) {
			if (other.corbaloc != null) {
				return false;
			}
		} else if (!corbaloc.equals(other.corbaloc)) {
			return false;
		}
		if (objectName == null) {
			if (other.objectName != null) {
				return false;
			}
		} else if (!objectName.equals(other.objectName)) {
			return false;
		}
		if (objectRef == null) {
			if (other.objectRef != null) {
				return false;
			}
		} else if (!objectRef.equals(other.objectRef)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@CoberturaIgnore
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier combine; a null field adds 0, so with all fields null the result
		// is 31*31*1 = 961.
		result = prime * result + (corbaloc == null ? 0 : corbaloc.hashCode());
		result = prime * result + (objectName == null ? 0 : objectName.hashCode());
		result = prime * result + (objectRef == null ? 0 : objectRef.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@CoberturaIgnore
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The object reference is left out of the text; only the name and corbaloc are printed.
		builder.append("ManagedObject [objectName=");
		builder.append(objectName);
		builder.append(", corbaloc=");
		builder.append(corbaloc);
		builder.append(']');
		return builder.toString();
	}
}
