/*
 * Stand-in for the UAB core's logger factory (the core itself cannot be had).
 */
package research.ch.cern.unicos.userreport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Gives the logger that the core and the generator plug-ins log to. Its records reach only the
 * handlers added to it.
 */
public final class UABLogger
{
	/** Strong references, so that the handlers added to a logger are not lost to the collector. */
	private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();

	private UABLogger()
	{
	}

	/**
	 * Returns the logger of the given name.
	 *
	 * @param name the logger name
	 * @return the logger
	 */
	public static Logger getLogger(String name)
	{
		return LOGGERS.computeIfAbsent(name, key ->
		{
			Logger logger = Logger.getLogger(key);
			logger.setUseParentHandlers(false);
			return logger;
		});
	}
}
