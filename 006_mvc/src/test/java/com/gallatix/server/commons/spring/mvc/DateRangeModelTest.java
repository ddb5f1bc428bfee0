/*
 * Unit tests for DateRangeModel check that a new model holds no range, empty date strings and "00"
 * time parts, and that setRange splits each end of a range into a yyyy-MM-dd date and two-digit
 * hour, minute and second strings. Each test builds its own model, so no state is shared.
 */
package com.gallatix.server.commons.spring.mvc;

import com.gallatix.commons.date.DateRange;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class DateRangeModelTest {

	
	@Test
	public void checkCtor() throws Exception {
		
		DateRangeModel model = new DateRangeModel();
		Assert.assertNotNull(model);
		
		// Common model
		Assert.assertNull(model.getDateRange());

		// Start date
		Assert.assertEquals("", model.getStartDate());
		// Time parts start at the padded "00", while the date strings start empty.
		Assert.assertEquals("00", model.getStartHour());
		Assert.assertEquals("00", model.getStartMin());
		Assert.assertEquals("00", model.getStartSec());
		
		// End date
		Assert.assertEquals("", model.getEndDate());
		Assert.assertEquals("00", model.getEndHour());
		Assert.assertEquals("00", model.getEndMin());
		Assert.assertEquals("00", model.getEndSec());	
		
	}
	
	
	@Test
	public void checkSetRange() throws Exception {
		
		DateRangeModel model = new DateRangeModel();  
		
		// HH is the 24-hour field, so every hour in these inputs is read as written.
		SimpleDateFormat format  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String           fromStr = "1999-10-18 12:13:14";
		String           toStr   = "2001-07-16 10:11:12";
		Date             from    = format.parse(fromStr);
		Date             to      = format.parse(toStr);
		DateRange        range   = new DateRange(from, to);

		model.setRange(range);
		
		// Common model  
		Assert.assertEquals(range, model.getDateRange());

		// Start date
		Assert.assertEquals("1999-10-18", model.getStartDate());
		// "12:13:14" splits into hour 12, minute 13 and second 14.
		Assert.assertEquals("12", model.getStartHour());
		Assert.assertEquals("13", model.getStartMin());
		Assert.assertEquals("14", model.getStartSec());	
		
		// End date
		Assert.assertEquals("2001-07-16", model.getEndDate());
		Assert.assertEquals("10", model.getEndHour());
		Assert.assertEquals("11", model.getEndMin());
		Assert.assertEquals("12", model.getEndSec());	
	}
	
}
