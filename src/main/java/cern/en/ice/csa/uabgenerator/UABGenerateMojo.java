package cern.en.ice.csa.uabgenerator;

import cern.en.ice.csa.uabgenerator.common.ApplicationConfiguration;
import cern.en.ice.csa.uabgenerator.common.ApplicationConfigurationException;
import cern.en.ice.csa.uabgenerator.common.ConfigMapperAdapterException;
import cern.en.ice.csa.uabgenerator.common.CoreManagerAdapter;
import cern.en.ice.csa.uabgenerator.common.IConfigMapperAdapter;
import cern.en.ice.csa.uabgenerator.common.XMLConfigMapperAdapter;
import cern.en.ice.csa.uabgenerator.logging.CustomLevel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * Using this Mojo is possible to execute the required plug-ins to generate the
 * UNICOS application
 *
 */
@Mojo(name = "uabgenerate", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class UABGenerateMojo extends AbstractMojo
{

	/**
	 * Common console logger for all the plug-ins.
	 */
	private final Log consoleLogger = getLog();

	/**
	 * Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(UABGenerateMojo.class.getName());

	/**
	 * parameters
	 */
	@org.apache.maven.plugins.annotations.Parameter
	protected String logLevel;

	protected LogManager logManager;

	@org.apache.maven.plugins.annotations.Parameter(required = true)
	protected List<File> configs;

	protected File workingConfig;

	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "${basedir}", readonly = true)
	protected File basedir;

	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "true")
	protected boolean failOnError;

	private Map<File, List<String>> failedPlugins;

	@org.apache.maven.plugins.annotations.Parameter
	protected File uabHome;

	@org.apache.maven.plugins.annotations.Parameter
	protected List<VmParam> vmParams;

	@org.apache.maven.plugins.annotations.Parameter
	protected List<AppDataParameter> appDataParameters;

	/**
	 * All the plug-in generated output artifacts should be copied to this directory
	 */
	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "${project.build.directory}", required = true)
	private File targetDir;

	/**
	 * JAVA home directory
	 */
	protected String javaHome;

	/** The plugins to execute */
	@org.apache.maven.plugins.annotations.Parameter(required = true)
	private List<Plugin> plugins;

	/**
	 * All the application and plug-in generated output artifact should be copied to
	 * the target folder. This is possible only if the target folder is different
	 * than the base directory
	 */
	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "true")
	protected boolean copyToTarget;

	/**
	 * The application generation errors/warnings will be shown and explained to the
	 * user if this parameter is put to true. This parameter is false by defalt.
	 */
	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "false")
	protected boolean showGenerationErrors;

	/**
	 * Skip the generation of the current application
	 */
	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "false")
	protected boolean skip;

	/**
	 * Determine whether a flat text file will be created for logging purposes
	 */
	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "true")
	protected boolean createLogFile;

	/**
	 * Output file
	 */
	@org.apache.maven.plugins.annotations.Parameter(defaultValue = "${project.build.directory}/log.txt")
	protected File logFile;

	private static final String[] ARGS = { "-nogui" };
	private String[] finalArgs;

	/**
	 * Registry file path
	 */
	protected String registryLocation;

	private static final String DOUBLE_LINE_SEPARATOR = "========================================================================";
	private static final String CRLF = System.getProperty("line.separator");

	/**
	 * Calls the UABGenerator core to generate the UNICOS application.
	 *
	 * @param pluginClass the plug-in class
	 * @param pluginId the plug-in identifier
	 * @return true if the generation finished succesfully
	 * @throws MojoFailureException
	 */
	protected boolean generate(String pluginClass, String pluginId) throws MojoFailureException
	{
		// Set system properties used to pass parameters to the plug-in
		System.setProperty("plugin", pluginClass);
		System.setProperty("config", workingConfig.getAbsolutePath());

		if (vmParams != null)
		{
			for (VmParam param : vmParams)
			{
				System.setProperty(param.key, param.value);
			}
		}

		debug("-Dplugin=" + System.getProperty("plugin"));
		debug("-Dconfig=" + System.getProperty("config"));
		debug("-DregistryLocation=" + System.getProperty("registryLocation"));

		// Call the UABGenerator Core to perform the generation
		return CoreManagerAdapter.execute(pluginId, finalArgs, this.logManager.getHandlers());

	}

	private void checkPaths(File config) throws MojoFailureException
	{
		// Check the app config
		if (!config.exists())
		{
			throw new MojoFailureException("The config file " + config.getAbsolutePath() + " doesn't exist!");
		}

		// Check the uabHome directory and UABRegistry.xml file
		if (uabHome != null)
		{
			registryLocation = uabHome.getAbsolutePath() + File.separator + "UABRegistry.xml";
			File registry = new File(registryLocation);
			if (registry.exists())
			{
				System.setProperty("registryLocation", registryLocation);
			}
			else
			{
				throw new MojoFailureException(
						"The UABRegistry.xml could not be found in the following location: " + registry.getAbsolutePath());
			}
		}
	}

	/**
	 * Logs a message into the log file
	 *
	 * @param message
	 */
	private void appendToLogFile(String message)
	{
		Handler logFileHandler = logManager.getLogFileHandler();
		if (logFileHandler != null)
		{
			logFileHandler.publish(new LogRecord(new CustomLevel(), message));
		}
		consoleLogger.info(message);
	}

	/**
	 * This is the main method of the UabGenerator Maven plugin. It triggers the
	 * generation of the the unicos application
	 *
	 * @throws MojoExecutionException
	 *                                 an exception thrown when the generation cannot
	 *                                 be started.
	 * @throws MojoFailureException
	 *                                 an exception thrown when a generation error
	 *                                 occurs
	 */

	public void execute() throws MojoExecutionException, MojoFailureException
	{
		// Now all the System.err is directed to System.out
		System.setErr(System.out);

		if (skip)
		{
			consoleLogger.info("The execution is skipped");
			return;
		}

		this.failedPlugins = new LinkedHashMap<>();
		this.logManager = new LogManager(createLogFile, logFile, logLevel, consoleLogger);

		try
		{
			for (File config : configs)
			{
				executeSingleApplication(config);
			}
		}
		catch (MojoFailureException e)
		{
			throw e;
		}
		finally
		{
			this.logManager.closeHandlers();
			destroyTemplatesProcessor();
		}
		throwExceptionOnGenerationError();

	}

	/**
	 * Utility method to destroy TemplatesProcessor instance if it has the correct
	 * destructor. New version of the TemplatesProcessor should have this.
	 * <p>
	 * Has to be done using reflection because there should not be a dependency on
	 * this.
	 */
	protected void destroyTemplatesProcessor()
	{
		try
		{
			// Get destructor method reference
			Class<?> clazz = Class.forName("research.ch.cern.unicos.templateshandling.TemplatesProcessor");

			Method destructor = clazz.getMethod("destroyInstance");

			if (destructor != null)
			{
				// Call destructor method
				destructor.invoke(null);
			}

		}
		// If destructor not found, then nothing to do
		catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e)
		{
			LOGGER.log(Level.FINE, "The TemplatesProcessor does not have the destroyInstance() method", e);
		}
	}

	private void throwExceptionOnGenerationError() throws MojoFailureException
	{
		StringBuilder sb = new StringBuilder();
		for (File config : configs)
		{
			List<String> pluginsWithErrors = failedPlugins.get(config);

			if (pluginsWithErrors != null && !pluginsWithErrors.isEmpty())
			{
				sb.append(CRLF).append("The execution of the following plug-in(s) failed for the application: ")
						.append(CRLF).append(config.getAbsolutePath()).append(CRLF)
						.append(StringUtils.join(pluginsWithErrors, ", "));
			}
		}

		if (sb.length() > 0)
		{
			throw new MojoFailureException(sb.toString());
		}
	}

	private void prepareGenerationArguments() throws MojoFailureException
	{
		// Generation arguments
		javaHome = System.getenv("JAVA_HOME");
		if (javaHome == null)
		{
			throw new MojoFailureException("JAVA_HOME must be set");
		}

		int newSize = ARGS.length + (vmParams == null ? 0 : vmParams.size());
		finalArgs = new String[newSize];
		int i = 0;
		for (i = 0; i < ARGS.length; i++)
		{
			finalArgs[i] = ARGS[i];
		}
		for (; i < newSize; i++)
		{
			finalArgs[i] = vmParams.get(i - ARGS.length).getKey() + "=" + vmParams.get(i - ARGS.length).getValue();
		}
	}

	private void createTargetDirectory(File config) throws MojoFailureException
	{
		File applicationPath;
		String applicationFolderName;
		String configFileName;
		if (config.isFile())
		{
			applicationPath = config.getParentFile();
			applicationFolderName = config.getParentFile().getName();
			configFileName = config.getName();
		}
		else
		{
			applicationPath = config;
			applicationFolderName = config.getName();
			configFileName = "UnicosApplication.xml";
		}

		String targetConfigPath = applicationPath.getAbsolutePath();

		// Just an appender for the Human eyes
		this.appendToLogFile("");

		this.appendToLogFile(DOUBLE_LINE_SEPARATOR);
		this.appendToLogFile(" Running application: " + applicationPath + File.separator + configFileName);
		this.appendToLogFile(DOUBLE_LINE_SEPARATOR);

		try
		{
			// Should be copied only if the config is not already inside the target directory
			if (copyToTarget && !config.getAbsolutePath().startsWith(targetDir.getAbsolutePath()))
			{
				targetConfigPath = targetDir + File.separator + applicationFolderName;
				copyApplicationFiles(targetConfigPath, applicationPath);
			}
			workingConfig = new File(targetConfigPath + File.separator + configFileName);
		}
		catch (IOException e)
		{
			String message = "Problem with creating target directory: " + e.getMessage();
			LOGGER.log(Level.SEVERE, message, e);
			throw new MojoFailureException(message);
		}
	}

	private void copyApplicationFiles(String targetConfigPath, File applicationPath) throws IOException
	{
		FileUtils.forceMkdir(new File(targetConfigPath));
		FileUtils.forceMkdir(new File(targetConfigPath + File.separator + "Output"));
		FileUtils.forceMkdir(new File(targetConfigPath + File.separator + "Log"));

		// Copy all the application files from basedir to the target
		for (File uabFile : applicationPath.listFiles())
		{
			if (!"Output".equalsIgnoreCase(uabFile.getName()) && !"Log".equalsIgnoreCase(uabFile.getName())
					&& !uabFile.getAbsolutePath().equalsIgnoreCase(basedir + File.separator + "pom.xml")
					&& !uabFile.getAbsolutePath().equalsIgnoreCase(targetDir.getAbsolutePath()))
			{
				if (uabFile.isDirectory())
				{
					FileUtils.copyDirectoryToDirectory(uabFile, new File(targetConfigPath));
				}
				else
				{
					FileUtils.copyFileToDirectory(uabFile, new File(targetConfigPath));
				}
			}
		}
	}

	private void executeSingleApplication(File config) throws MojoFailureException
	{
		checkPaths(config);
		prepareGenerationArguments();
		createTargetDirectory(config);

		// Obtain the IConfigMapperAdapter instance
		try
		{
			IConfigMapperAdapter xmlConfig = XMLConfigMapperAdapter.getXMLConfig(workingConfig);

			// Create ApplicationConfiguration object
			ApplicationConfiguration appConfig = new ApplicationConfiguration(xmlConfig, this.consoleLogger);
			appConfig.updateApplicationParameters(appDataParameters);
			List<String> pluginsWithErrors = new ArrayList<>();
			// Update all the plug-ins with the application parameters
			for (Plugin plugin : plugins)
			{
				appConfig.updatePluginParameters(plugin);
			}
			// Now the plug-in can be executed one after each other
			for (Plugin plugin : plugins)
			{
				final String pluginId = plugin.getId();

				if (plugin.skip())
				{
					// Simply skip this plug-in and continue to the next one.
					if (this.consoleLogger.isInfoEnabled())
					{
						this.consoleLogger.info("The execution of the plugin " + pluginId + " is skipped.");
					}
					continue;
				}

				final String pluginClass = appConfig.getPluginClass(plugin);
				final String pluginName = plugin.getPluginName();

				// Just an appender for the Human eyes
				this.appendToLogFile("");

				this.appendToLogFile(DOUBLE_LINE_SEPARATOR);
				this.appendToLogFile("\t\tExecuting plug-in: " + pluginName);
				this.appendToLogFile(DOUBLE_LINE_SEPARATOR);

				// Generate the application for the current configuration and plug-in
				final boolean result = generate(pluginClass, pluginName);

				// We've to set again the logFileHandler because it has just been closed
				this.logManager.createLogFileHandlers();
				pluginGenerationFinished(pluginName, result, pluginsWithErrors);
				this.consoleLogger.info("------------------------------------------------------------------------");
			}
			failedPlugins.put(config, pluginsWithErrors);
		}
		catch (ConfigMapperAdapterException | ApplicationConfigurationException e)
		{
			String message = "Exception executing the application: " + e.getMessage();
			LOGGER.log(Level.SEVERE, message, e);
			consoleLogger.error(message);
			throw new MojoFailureException(message);
		}
	}

	private void pluginGenerationFinished(String pluginName, boolean successfulGeneration, List<String> pluginsWithErrors)
			throws MojoFailureException
	{
		if (!successfulGeneration)
		{
			if (this.failOnError)
			{
				throw new MojoFailureException("Plugin: " + pluginName + " did not finish succesfully");
			}
			else
			{

				pluginsWithErrors.add(pluginName);

				if (this.consoleLogger.isErrorEnabled())
				{
					this.consoleLogger.error("");
					this.consoleLogger.error("Plugin: " + pluginName + " did not finish succesfully");
				}
			}
		}
		else
		{
			// the generation was successful
			Handler logFileHandler = logManager.getLogFileHandler();
			if (logFileHandler != null)
			{
				logFileHandler.publish(new LogRecord(new CustomLevel(),
						"The exit status of the " + pluginName + " plug-in is SUCCESS.\r\n\r\n"));
			}
			if (this.consoleLogger.isInfoEnabled())
			{
				this.consoleLogger.info("");
				this.consoleLogger.info("Plugin: " + pluginName + " finished succesfully!");
			}
		}
	}

	/**
	 * Use the consoleLogger for the debug messages only if it is enable to debug
	 *
	 * @param msg
	 */
	private void debug(String msg)
	{
		if (this.consoleLogger.isDebugEnabled())
		{
			this.consoleLogger.debug(msg);
		}
	}

}
