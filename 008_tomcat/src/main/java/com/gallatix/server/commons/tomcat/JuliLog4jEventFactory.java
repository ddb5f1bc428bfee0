package com.gallatix.server.commons.tomcat;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.impl.LogEventFactory;
import org.apache.logging.log4j.message.Message;

/**
 * A log4j2 event factory for Tomcat's JULI logging, which reaches log4j through
 * java.util.logging and the SLF4J bridge. Its events find their caller lazily, when a layout asks
 * for the location: the first frame beyond the logger class that is not a frame of the logging
 * bridges. Set it with the system property log4j2.logEventFactory.
 */
public class JuliLog4jEventFactory implements LogEventFactory
{
	@Override
	public LogEvent createEvent(final String loggerName, final Marker marker, final String fqcn, final Level level,
			final Message data, final List<Property> properties, final Throwable t)
	{
		return new JuliLog4jEvent(loggerName, marker, fqcn, level, data, properties, t);
	}

	/**
	 * An event whose source is the first caller beyond the logger class and the logging bridges.
	 */
	public static class JuliLog4jEvent extends Log4jLogEvent
	{
		private static final long serialVersionUID = 1L;

		/** Packages of the frames that stand between the caller and log4j. */
		private static final String[] BRIDGES = { "java.util.logging.", "org.apache.juli.", "org.slf4j.",
				"org.apache.logging." };

		/**
		 * Transient, so a cached location is never serialized. It also stays null when no caller
		 * frame was found, so the lookup then repeats on the next call.
		 */
		private transient StackTraceElement source;

		/**
		 * Construct the {@link JuliLog4jEvent}.
		 *
		 * @param loggerName the logger name
		 * @param marker the marker, or null
		 * @param fqcn the class of the logger called, or null
		 * @param level the level
		 * @param message the message
		 * @param properties the properties of the configuration
		 * @param t the throwable, or null
		 */
		@SuppressWarnings("deprecation")
		public JuliLog4jEvent(final String loggerName, final Marker marker, final String fqcn, final Level level,
				final Message message, final List<Property> properties, final Throwable t)
		{
			super(loggerName, marker, fqcn, level, message, properties, t);
		}

		@Override
		public StackTraceElement getSource()
		{
			// Without location or a logger class, no stack is walked and null is returned.
			if (source == null && isIncludeLocation() && getLoggerFqcn() != null)
			{
				// The stack is taken on the first getSource call, not when the event is made. It
				// only holds the caller while that call runs on the logging thread, inside the
				// logging call.
				source = locate(getLoggerFqcn(), new Throwable().getStackTrace());
			}
			return source;
		}

		private static StackTraceElement locate(final String fqcn, final StackTraceElement[] stack)
		{
			// Frames before the first logger-class frame are skipped. After it, further
			// logger-class frames and bridge frames are skipped too. For example, Logger,
			// org.slf4j..., java.util.logging..., org.apache.juli..., com.app.Foo returns the
			// com.app.Foo frame.
			boolean found = false;
			for (final StackTraceElement element : stack)
			{
				if (fqcn.equals(element.getClassName()))
				{
					found = true;
				}
				else if (found && !isBridge(element.getClassName()))
				{
					return element;
				}
			}
			// This is reached when the logger class is absent from the stack, or nothing but
			// bridges follows it.
			return null;
		}

		private static boolean isBridge(final String className)
		{
			for (final String bridge : BRIDGES)
			{
				// Prefixes end with a dot, so whole packages and their subpackages match but a
				// longer sibling name does not.
				if (className.startsWith(bridge))
				{
					return true;
				}
			}
			return false;
		}
	}
}
