package cern.en.ice.csa.uabgenerator;

import cern.en.ice.csa.uabgenerator.logging.ConsoleFilter;
import cern.en.ice.csa.uabgenerator.logging.ConsoleFormatter;
import cern.en.ice.csa.uabgenerator.logging.CustomLevel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.maven.plugin.logging.Log;

import research.ch.cern.unicos.userreport.HTMLFormatter;

public class LogManager
{
	/**
	 * Determine whether a flat text file will be created for logging purposes
	 */
	private final boolean createLogFile;

	/**
	 * Log file path
	 */
	private File logFile;

	/**
	 * Reference to the level used to configure the console/log file handlers
	 */
	private String logLevel;

	/**
	 * Reference to the file handler used to log information
	 */
	private Handler logFileHandler;

	/**
	 * Collection containing reference to the handlers
	 */
	private final List<Handler> configuredHandlers = new ArrayList<>();

	/**
	 * Common console logger for all the plugins.
	 */
	private final Log mavenConsoleLogger;

	private static final Logger LOGGER = Logger.getLogger(LogManager.class.getName());

	public LogManager(boolean createLogFile, File logFile, String logLevel, Log consoleLogger)
	{
		this.createLogFile = createLogFile;
		this.logFile = logFile;
		this.logLevel = logLevel;
		this.mavenConsoleLogger = consoleLogger;
		createConsoleHandler();
		initializeLogFile();
		createLogFileHandlers();
		// Setting the default log level of our api to OFF. The
		// application/plugins logging will be done using its own
		// consoleLogger.
		Logger.getLogger("research.ch").setLevel(Level.OFF);
	}

	public void createLogFileHandlers()
	{
		// create a text log file
		createTextLogFileHandler().ifPresent(handler ->
		{
			this.configuredHandlers.add(handler);
			this.logFileHandler = handler;
		});
		// create a html report, based on the text log file
		createHTMLLogFileHandler().ifPresent(configuredHandlers::add);
	}

	private void createConsoleHandler()
	{
		Handler consoleHandler = new ConsoleHandler();
		consoleHandler.setFormatter(new ConsoleFormatter());
		consoleHandler.setFilter(getConsoleFilter());
		configuredHandlers.add(consoleHandler);
	}

	private void initializeLogFile()
	{
		if (!createLogFile)
		{
			return; // if the logFile is not needed
		}

		if (!logFile.getParentFile().exists())
		{
			boolean created = logFile.getParentFile().mkdirs();
			if (!created && mavenConsoleLogger.isWarnEnabled())
			{
				mavenConsoleLogger
						.warn("The folder " + logFile.getParentFile().getAbsolutePath() + " could not be created");
			}
		}

		// add logging date to the file name, in case the file already exits
		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		final String date = dateFormat.format(calendar.getTime());
		final String logFilePath = logFile.getParentFile() + File.separator + date + "-" + logFile.getName();

		logFile = new File(logFilePath);
	}

	private Optional<Handler> createTextLogFileHandler()
	{
		return createLogHandler(logFile.getAbsolutePath(), (handler) ->
		{
			final ConsoleFilter filter = getConsoleFilter();
			filter.setLoggable(new CustomLevel());
			handler.setFilter(filter);
			handler.setFormatter(new ConsoleFormatter());
		});
	}

	/**
	 * Creates an html report, based on the text log file.
	 * 
	 */
	private Optional<Handler> createHTMLLogFileHandler()
	{
		String outputPath = FilenameUtils.getFullPath(logFile.getAbsolutePath())
				+ FilenameUtils.getBaseName(logFile.getAbsolutePath()) + ".html";
		return createLogHandler(outputPath, (handler) -> handler.setFormatter(new HTMLFormatter()));
	}

	private Optional<Handler> createLogHandler(String filePath, Consumer<Handler> handlerConfigurer)
	{
		if (createLogFile)
		{
			try
			{
				Handler generationResultHandler = new FileHandler(filePath, true);
				handlerConfigurer.accept(generationResultHandler);
				return Optional.of(generationResultHandler);
			}
			catch (IOException e)
			{
				String message = "Exception adding the log file handler. The application errors will not be saved.";
				LOGGER.log(Level.WARNING, message, e);
				mavenConsoleLogger.warn(message);
			}
		}
		return Optional.empty();
	}

	/**
	 * Creates a ConsoleFilter object.
	 * 
	 * The filter will set the severity level(s) which must be displayed to the
	 * console and which not.
	 * 
	 */
	private ConsoleFilter getConsoleFilter()
	{
		ConsoleFilter consoleFilter = new ConsoleFilter();
		if (System.getProperty("logLevel") != null) // used from the command line -DlogLevel=......
		{
			logLevel = System.getProperty("logLevel");
		}

		if (logLevel == null || "".equals(logLevel))
		{
			return consoleFilter;
		}
		else
		{
			consoleFilter.deleteAllLoggable();

			// Split is applied because the user might select more than one log level
			final String[] levels = logLevel.split(",");

			for (String level : levels)
			{
				switch (level.trim().toLowerCase(Locale.ENGLISH))
				{
				case "all":
					consoleFilter.setAllLoggable();
					break;
				case "s":
					consoleFilter.setLoggable(Level.SEVERE);
					break;
				case "w":
					consoleFilter.setLoggable(Level.WARNING);
					break;
				case "i":
					consoleFilter.setLoggable(Level.INFO);
					break;
				case "c":
					consoleFilter.setLoggable(Level.CONFIG);
					break;
				case "f":
					consoleFilter.setLoggable(Level.FINE);
					break;
				case "d":
					consoleFilter.setLoggable(Level.FINER);
					break;
				default:
					mavenConsoleLogger.warn("The log level '" + level + "' is unknown");
					break;
				}
			}

		}
		return consoleFilter;
	}

	/**
	 * Return the current logging handlers
	 */
	public Handler[] getHandlers()
	{
		return configuredHandlers.toArray(new Handler[configuredHandlers.size()]);
	}

	public Handler getLogFileHandler()
	{
		return logFileHandler;
	}

	/**
	 * Closes the log file handler(s) at the end.
	 * 
	 */
	public void closeHandlers()
	{
		this.configuredHandlers.forEach(this::closeHandler);
	}

	private void closeHandler(Handler handler)
	{
		if (handler != null)
		{
			handler.flush();
			handler.close();
		}
	}

}
