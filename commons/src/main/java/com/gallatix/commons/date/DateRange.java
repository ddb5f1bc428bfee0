package com.gallatix.commons.date;

import java.io.Serializable;
import java.util.Date;

/**
 * A range of dates.
 */
public class DateRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Date from;

	private final Date to;

	/**
	 * Construct the {@link DateRange}.
	 * 
	 * @param from
	 *            the start
	 * @param to
	 *            the end
	 */
	public DateRange(final Date from, final Date to) {
		// Date is mutable, so both bounds are copied in and again on the way out. Neither bound
		// may be null.
		this.from = new Date(from.getTime());
		this.to = new Date(to.getTime());
	}

	/**
	 * @return the start
	 */
	public Date getFrom() {
		return new Date(from.getTime());
	}

	/**
	 * @return the end
	 */
	public Date getTo() {
		return new Date(to.getTime());
	}
}
