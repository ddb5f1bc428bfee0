/*
 * CORBA user exception carrying the identifiers of the failed components. Both the toString output
 * and equality are based on failedComponents alone.
 */
package com.gallatix.server.monitoring;

import java.util.Arrays;

import org.omg.CORBA.UserException;

public final class MonitoredException extends UserException {
	private static final long serialVersionUID = 1L;
	public String[] failedComponents;

	public MonitoredException() {
		super(MonitoredExceptionHelper.id());
	}

	@Override
	public String toString() {
		// For the array {"a","b"} the middle line reads "java.lang.String[]
		// failedComponents={a,b}", and a null array prints as {null}.
		StringBuffer ret = new StringBuffer("struct com.gallatix.server.monitoring.MonitoredException {");
		ret.append("\n");
		ret.append("java.lang.String[] failedComponents=");
		ret.append("{");
		if (failedComponents == null) {
			ret.append(failedComponents);
		} else {
			for (int i = 0; i < failedComponents.length; i++) {
				ret.append(failedComponents[i]);
				if (i < failedComponents.length - 1) {
					ret.append(",");
				}
			}
		}
		ret.append("}");
		ret.append("\n");
		ret.append("}");

		return ret.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			// same reference
			return true;
		} else if (o == null) {
			// null reference
			return false;
		}

		// Two instances are equal when both arrays are null or both have the same length and equal
		// elements in order. The exception message is not compared.
		if (o instanceof MonitoredException) {
			MonitoredException obj = (MonitoredException) o;
			boolean res = true;
			res = failedComponents == obj.failedComponents || failedComponents != null
					&& obj.failedComponents != null
					&& failedComponents.length == obj.failedComponents.length;
			if (res) {
				res = Arrays.equals(failedComponents, obj.failedComponents);
			}
			return res;
		} else {
			// type mismatch
			return false;
		}
	}

	/**
	 * The given reason becomes the exception message, while the other constructors use
	 * MonitoredExceptionHelper.id() instead.
	 */
	public MonitoredException(String _reason, String[] failedComponents) {
		super(_reason);
		this.failedComponents = failedComponents;
	}

	public MonitoredException(String[] failedComponents) {
		super(MonitoredExceptionHelper.id());
		this.failedComponents = failedComponents;
	}

}
