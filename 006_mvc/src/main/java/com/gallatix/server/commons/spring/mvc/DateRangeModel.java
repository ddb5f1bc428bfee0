package com.gallatix.server.commons.spring.mvc;

import com.gallatix.commons.date.DateRange;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date range as a form shows it: each end as a date (yyyy-MM-dd) and two-digit hour, minute and
 * second fields, in the JVM's time zone. Without a range the dates are empty and the fields "00".
 */
public class DateRangeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String ZERO = "00";

    /**
     * This stays null until setRange, and the field defaults apply until then.
     */
    private DateRange dateRange;
    private String startDate = "";
    private String startHour = ZERO;
    private String startMin = ZERO;
    private String startSec = ZERO;
    private String endDate = "";
    private String endHour = ZERO;
    private String endMin = ZERO;
    private String endSec = ZERO;

    public DateRange getDateRange() {
        return dateRange;
    }

    /**
     * Sets the range and every field from its ends.
     *
     * @param range the range
     */
    public void setRange(DateRange range) {
        // The range and both its ends must be non-null, because the ends are formatted below.
        this.dateRange = range;
        String[] start = split(range.getFrom());
        startDate = start[0];
        startHour = start[1];
        startMin = start[2];
        startSec = start[3];
        String[] end = split(range.getTo());
        endDate = end[0];
        endHour = end[1];
        endMin = end[2];
        endSec = end[3];
    }

    private static String[] split(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // pattern's spaces give four parts, and HH is the 24-hour clock. For example, 1999-10-18
        // 12:13:14 gives "1999-10-18", "12", "13", "14".
        return new SimpleDateFormat("yyyy-MM-dd HH mm ss").format(date).split(" ");
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getStartMin() {
        return startMin;
    }

    public String getStartSec() {
        return startSec;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndHour() {
        return endHour;
    }

    public String getEndMin() {
        return endMin;
    }

    public String getEndSec() {
        return endSec;
    }
}
