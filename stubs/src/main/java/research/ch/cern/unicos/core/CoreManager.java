/*
 * Stand-in for the UAB core's manager (the core itself cannot be had): loads the generator plug-in
 * named by the system property "plugin" and runs it on the configuration named by "config".
 */
package research.ch.cern.unicos.core;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import research.ch.cern.unicos.userreport.HTMLFormatter;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Runs one generator plug-in (a {@link Runnable}) at a time and keeps its exit status.
 */
public final class CoreManager
{
	private static final CoreManager INSTANCE = new CoreManager();

	private static final PluginsManagement PLUGINS_MANAGEMENT = new PluginsManagement();

	private String[] arguments = new String[0];

	private Class<?> pluginClass;

	private CoreManager()
	{
	}

	public static CoreManager getCoreManager()
	{
		return INSTANCE;
	}

	public static PluginsManagement getIPluginsManagement()
	{
		return PLUGINS_MANAGEMENT;
	}

	public void setArguments(String[] arguments)
	{
		this.arguments = arguments.clone();
	}

	/**
	 * Forgets the plug-in and the exit statuses of the previous run.
	 */
	public void initialize()
	{
		pluginClass = null;
		PLUGINS_MANAGEMENT.exitStatus.clear();
	}

	/**
	 * Loads the plug-in class named by the system property "plugin". A plug-in whose class can't be
	 * loaded never runs, so its exit status stays FAILURE.
	 *
	 * @throws IllegalStateException if the class can't be loaded
	 */
	public void plug()
	{
		String className = System.getProperty("plugin");
		try
		{
			pluginClass = Class.forName(className);
		}
		catch (ClassNotFoundException | LinkageError e)
		{
			throw new IllegalStateException("The plug-in class " + className + " can't be loaded", e);
		}
	}

	/**
	 * Runs the plugged plug-in. While it runs, its log records also go to
	 * {@code Log/<SimpleName>.html} in the folder of the configuration file.
	 */
	public void start()
	{
		if (pluginClass == null)
		{
			return;
		}
		String name = pluginClass.getSimpleName();
		Logger logger = UABLogger.getLogger("UABLogger");
		Handler reportHandler = null;
		try
		{
			File logDir = new File(new File(System.getProperty("config")).getAbsoluteFile().getParentFile(), "Log");
			if (logDir.isDirectory() || logDir.mkdirs())
			{
				reportHandler = new FileHandler(new File(logDir, name + ".html").getAbsolutePath());
				reportHandler.setFormatter(new HTMLFormatter());
				logger.addHandler(reportHandler);
			}
			((Runnable) pluginClass.getDeclaredConstructor().newInstance()).run();
			PLUGINS_MANAGEMENT.setExitStatus(name, ExitStatus.SUCCESS);
		}
		catch (IOException | ReflectiveOperationException | RuntimeException | LinkageError e)
		{
			logger.log(Level.SEVERE, "The plug-in " + name + " failed: " + e, e);
			PLUGINS_MANAGEMENT.setExitStatus(name, ExitStatus.FAILURE);
		}
		finally
		{
			if (reportHandler != null)
			{
				logger.removeHandler(reportHandler);
				reportHandler.close();
			}
		}
	}

	/**
	 * The exit status of a plug-in run.
	 */
	public enum ExitStatus
	{
		SUCCESS, FAILURE
	}

	/**
	 * Keeps the exit status of each plug-in, by simple class name.
	 */
	public static final class PluginsManagement
	{
		private final Map<String, ExitStatus> exitStatus = new ConcurrentHashMap<>();

		void setExitStatus(String pluginName, ExitStatus status)
		{
			exitStatus.put(pluginName, status);
		}

		/**
		 * @param pluginName the simple class name of the plug-in
		 * @return its exit status; FAILURE for a plug-in that never ran
		 */
		public ExitStatus getExitStatus(String pluginName)
		{
			return exitStatus.getOrDefault(pluginName, ExitStatus.FAILURE);
		}
	}
}
