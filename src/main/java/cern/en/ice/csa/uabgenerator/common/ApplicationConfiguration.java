package cern.en.ice.csa.uabgenerator.common;

import cern.en.ice.csa.uabgenerator.AppDataParameter;
import cern.en.ice.csa.uabgenerator.Parameter;
import cern.en.ice.csa.uabgenerator.Plugin;
import cern.en.ice.csa.uabgenerator.reflection.MethodCallException;
import cern.en.ice.csa.uabgenerator.reflection.Reflection;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.maven.plugin.logging.Log;

public class ApplicationConfiguration {

	private final Log mavenConsoleLogger;
	private final IConfigMapperAdapter theXMLConfig;
	private static final String APPLICATION_PARAMETERS_XPATH =  "/parameters/applicationData";

	private static final Logger LOGGER = Logger.getLogger(ApplicationConfiguration.class.getName());

	/**
	 * {@code ApplicationConfiguration} constructor.
	 * 
	 * @param theXMLConfig
	 *            the application {@code XMLConfigMapper}
	 * @param consoleLogger
	 *            The maven console logger
	 */
	public ApplicationConfiguration(IConfigMapperAdapter theXMLConfig, Log consoleLogger) {
		this.theXMLConfig = theXMLConfig;
		this.mavenConsoleLogger = consoleLogger;
	}

	private void changeParametersValues(List<? extends Parameter> parametersList, String path)
			throws MethodCallException {
		if (parametersList == null || parametersList.isEmpty()) {
			return;
		}
		for (Parameter parameter : parametersList) {
			String value = parameter.getValue() != null ? parameter.getValue() : "";
			String[] keySplit = parameter.getKey().split(":");
			String xPath = getXpathExpression(path, keySplit);
			Object node = this.theXMLConfig.getNode(xPath);
			if (node != null) {
				try {
					List<Object> items = (List<Object>) Reflection.callMethod(node, "getItems");
					// The node has child items: set the value on each of them
					for (int i = 0; i < items.size(); i++) {
						final Object item = items.get(i);
						final String name = (String) Reflection.callMethod(item, "getName");
						this.theXMLConfig.setNodeValue(xPath + "/*[name='" + name + "']", value);
					}
					this.theXMLConfig.saveXML();
				} catch (MethodCallException e) {
					LOGGER.log(Level.FINE, "Exception calling a method using reflection", e);
					this.theXMLConfig.setNodeValue(xPath, value);
					this.theXMLConfig.saveXML();
				}
			} else {
				if (this.mavenConsoleLogger.isWarnEnabled()) {
					this.mavenConsoleLogger.warn("Warning: The parameter with key '" + parameter.getKey()
							+ "' doesn't exist in the UnicosApplication.xml");
				}
			}
		}
	}

	/**
	 * Returns an xPath expression.
	 *
	 * @param basePath
	 *            the xPath base
	 * @param keys
	 *            the keys variable length
	 * @return the xPath expression
	 */
	private String getXpathExpression(String basePath, String... keys) {
		StringBuilder sb = new StringBuilder();
		sb.append(basePath);
		for (String key : keys) {
			sb.append("/*[name='").append(key).append("']");
		}
		return sb.toString();
	}

	/**
	 * Updates the unicos application parameters.
	 *
	 * @param params
	 *            the applications {@code List} of {@code AppDataParameter}
	 * @throws ApplicationConfigurationException
	 *             Exception thrown if there is a problem reading/updating the UnicosApplication
	 */
	public void updateApplicationParameters(List<AppDataParameter> params) throws ApplicationConfigurationException {
		try {
			changeParametersValues(params, APPLICATION_PARAMETERS_XPATH);
		} catch (MethodCallException e) {
			LOGGER.log(Level.SEVERE, "Exception updating the plugin parameters in the UnicosApplication", e);
			throw new ApplicationConfigurationException(
					"Could not change UnicosApplication parameters: " + e.getMessage());
		}
	}

	/**
	 * Updates the parameters of the provided plugin in the unicos application.
	 *
	 * @param plugin
	 *            the {@code Plugin} to be updated
	 * @throws ApplicationConfigurationException
	 *             Exception thrown if there is a problem reading/updating the UnicosApplication
	 */
	public void updatePluginParameters(Plugin plugin) throws ApplicationConfigurationException {
		try {
			changeParametersValues(plugin.getParameters(), this.getPluginXpath(plugin));
		} catch (MethodCallException e) {
			LOGGER.log(Level.SEVERE, "Exception updating the plugin parameters in the UnicosApplication", e);
			throw new ApplicationConfigurationException(
					"Could not change UnicosApplication parameters: " + e.getMessage());
		}
	}

	/**
	 * Returns the xPath of a provided plugin.
	 *
	 * @param plugin
	 *            the {@code Plugin}
	 * @return the plugin xpath
	 */
	private String getPluginXpath(Plugin plugin) {
		return "/parameters/*[name='TechnicalData']/*[name='PluginsList']/*[name='"
				+ plugin.getPluginName() + "']";
	}

	/**
	 * Returns the {@code Plugin} class.
	 *
	 * @param plugin
	 *            the {@code Plugin}
	 * @return the {@code Plugin} class
	 * @throws ApplicationConfigurationException
	 *             Exception thrown if there is a problem reading/updating the UnicosApplication
	 */
	public String getPluginClass(Plugin plugin) throws ApplicationConfigurationException {
		String pluginClass;
		final String pluginId = plugin.getId();

		if (isFullQualifiedClassName(pluginId)) {
			return pluginId;
		}

		try {
			pluginClass = this.theXMLConfig.getTechnicalParameter(pluginId + ":GeneralData:MainClass").toString();

		} catch (MethodCallException e) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE, "Exception getting the plugin main class for: " + pluginId, e);
			}
			throw new ApplicationConfigurationException(
					"Could not read configuration parameters: " + e.getClass().toString() + ": " + e.getMessage());
		}

		return pluginClass;
	}

	/**
	 * Checks if the provided class is a full qualified name of a class.
	 *
	 * @param pluginClass
	 *            the plugin class
	 * @return true if the provided class is a full qualified name of a class
	 */
	private boolean isFullQualifiedClassName(String pluginClass) {
		try {
			Class.forName(pluginClass);
			return true;
		} catch (ClassNotFoundException e) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "The plug-in class does not exist: " + pluginClass, e);
			}
		}
		return false;
	}
}
