/*
 * Unit tests for JuliLog4jEventFactory.createEvent, checking that it returns a JuliLog4jEvent that
 * hands back, unchanged, the logger name, marker, caller class name, level, message and throwable
 * it was given. Each test gets a fresh factory from before() and builds its own marker,
 * SimpleMessage and empty property list. Two tests switch location capture on only after the event
 * exists, and in one of them getSource is then checked to yield a frame.
 */
package com.gallatix.server.commons.tomcat;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class JuliLog4jEventFactoryTest
{
	/**
	 * Recreated by before() for every test, so no factory state carries from one test into the
	 * next.
	 */
	private JuliLog4jEventFactory factory;
	
	@Before
	public void before()
	{
		this.factory = new JuliLog4jEventFactory();
	}

	@Test
	public void checkCreateEventNoThNoLoc() throws Exception
	{
		final Marker marker = MarkerManager.getMarker("Test");
		final Message data = new SimpleMessage("Test Message");
		final List<Property> properties = new ArrayList<>();
		
		// Arguments run logger name, marker, caller class name (here this test class), level,
		// message, properties, throwable; a null throwable is the no-exception case.
		final LogEvent event = this.factory.createEvent("Test", marker, this.getClass().getName(), Level.ERROR, data, properties, null);
		Assert.assertNotNull(event);
		
		Assert.assertTrue(event instanceof JuliLog4jEventFactory.JuliLog4jEvent);
		Assert.assertEquals("Test Message", event.getMessage().getFormattedMessage());
		Assert.assertEquals(this.getClass().getName(), event.getLoggerFqcn());
		Assert.assertEquals("Test", event.getLoggerName());
		Assert.assertEquals(marker, event.getMarker());
		Assert.assertEquals(data, event.getMessage());
		Assert.assertEquals(Level.ERROR, event.getLevel());
		// Location capture is off unless requested, so no source frame is computed and getSource
		// yields null.
		Assert.assertNull(event.getSource());
	}

	@Test
	public void checkCreateEventNoThLoc() throws Exception
	{
		final Marker marker = MarkerManager.getMarker("Test");
		final Message data = new SimpleMessage("Test Message");
		final List<Property> properties = new ArrayList<>();
		
		final LogEvent event = this.factory.createEvent("Test", marker, this.getClass().getName(), Level.ERROR, data, properties, null);
		Assert.assertNotNull(event);
		
		// Location is enabled only after creation, so getSource must resolve the frame when it is
		// called rather than when the event was built.
		event.setIncludeLocation(true);
		
		Assert.assertTrue(event instanceof JuliLog4jEventFactory.JuliLog4jEvent);
		Assert.assertEquals("Test Message", event.getMessage().getFormattedMessage());
		Assert.assertEquals(this.getClass().getName(), event.getLoggerFqcn());
		Assert.assertEquals("Test", event.getLoggerName());
		Assert.assertEquals(marker, event.getMarker());
		Assert.assertEquals(data, event.getMessage());
		Assert.assertEquals(Level.ERROR, event.getLevel());
		Assert.assertNotNull(event.getSource());
		// The test requires the resolved frame to be some class other than the one passed in as
		// the caller class name.
		Assert.assertNotEquals(this.getClass().getName(), event.getSource().getClassName());
	}

	@Test
	public void checkCreateEventWithThrowable() throws Exception
	{
		final Marker marker = MarkerManager.getMarker("Test");
		final Message data = new SimpleMessage("Test Message");
		final List<Property> properties = new ArrayList<>();
		final Exception ex = new Exception("Test Error");
		
		// Same call as the first test but with a real exception, which must come back from
		// getThrown as that same instance.
		final LogEvent event = this.factory.createEvent("Test", marker, this.getClass().getName(), Level.ERROR, data, properties, ex);
		Assert.assertNotNull(event);
		
		Assert.assertTrue(event instanceof JuliLog4jEventFactory.JuliLog4jEvent);
		Assert.assertEquals("Test Message", event.getMessage().getFormattedMessage());
		Assert.assertEquals(this.getClass().getName(), event.getLoggerFqcn());
		Assert.assertEquals("Test", event.getLoggerName());
		Assert.assertEquals(marker, event.getMarker());
		Assert.assertEquals(data, event.getMessage());
		Assert.assertEquals(Level.ERROR, event.getLevel());
		Assert.assertNotNull(event.getThrown());
		Assert.assertEquals(ex, event.getThrown());
	}

	@Test
	public void checkCreateEventNoLoggerFqcn() throws Exception
	{
		final Marker marker = MarkerManager.getMarker("Test");
		final Message data = new SimpleMessage("Test Message");
		final List<Property> properties = new ArrayList<>();
		final Exception ex = new Exception("Test Error");
		
		// A null caller class name is accepted rather than rejected, and getLoggerFqcn later
		// reports it back as null.
		final LogEvent event = this.factory.createEvent("Test", marker, null, Level.ERROR, data, properties, ex);
		Assert.assertNotNull(event);
		
		event.setIncludeLocation(true);

		Assert.assertTrue(event instanceof JuliLog4jEventFactory.JuliLog4jEvent);
		Assert.assertEquals("Test Message", event.getMessage().getFormattedMessage());
		Assert.assertNull(event.getLoggerFqcn());
		Assert.assertEquals("Test", event.getLoggerName());
		Assert.assertEquals(marker, event.getMarker());
		Assert.assertEquals(data, event.getMessage());
		Assert.assertEquals(Level.ERROR, event.getLevel());
		Assert.assertNotNull(event.getThrown());
		Assert.assertEquals(ex, event.getThrown());
	}
}
