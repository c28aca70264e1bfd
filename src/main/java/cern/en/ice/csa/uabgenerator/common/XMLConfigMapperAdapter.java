/*
 * Wraps the core's XML configuration mapper, reached only by reflection, behind the
 * IConfigMapperAdapter interface. getXMLConfig is the only way to build an instance: it turns the
 * configuration file into a Spring resource, passes it to the mapper's static getXMLConfig, and
 * keeps the returned object. Every interface method then forwards to the same-named method on that
 * stored object.
 */
package cern.en.ice.csa.uabgenerator.common;

import cern.en.ice.csa.uabgenerator.reflection.CreateInstanceException;
import cern.en.ice.csa.uabgenerator.reflection.MethodCallException;
import cern.en.ice.csa.uabgenerator.reflection.Reflection;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class XMLConfigMapperAdapter. Uses reflection to call dynamically the UAB methods.
 */
public final class XMLConfigMapperAdapter implements IConfigMapperAdapter {

	/**
	 * The core mapper object; set once in the constructor and never replaced.
	 */
	private final Object xmlConfigMapper;

	private static final Logger LOGGER = Logger.getLogger(XMLConfigMapperAdapter.class.getName());

	private XMLConfigMapperAdapter(Object config) {
		this.xmlConfigMapper = config;
	}

	/**
	 * An existing file becomes a FileSystemResource on its absolute path; otherwise a
	 * DefaultResourceLoader is created from that path string. Reflection failures are logged and
	 * rethrown carrying the cause's class and message.
	 */
	private static Object getCoreConfigPathObject(File workingConfig) throws ConfigMapperAdapterException {

		Object coreConfigPathObject;
		try {
			if (workingConfig.exists()) {
				coreConfigPathObject = Reflection.createNewInstance(
						"org.springframework.core.io.FileSystemResource", String.class,
						workingConfig.getAbsolutePath());
			} else {
				coreConfigPathObject = Reflection.createNewInstance(
						"org.springframework.core.io.DefaultResourceLoader", String.class,
						workingConfig.getAbsolutePath());
			}
		} catch (CreateInstanceException e) {
			LOGGER.log(Level.SEVERE, "Exception creating the Spring Resource from the UnicosApplication.xml", e);
			throw new ConfigMapperAdapterException("Could not instantiate the Resource from the UnicosApplication.xml: "
					+ e.getClass().toString() + ": " + e.getMessage());
		}

		return coreConfigPathObject;
	}

	/**
	 * Creates a parser for the UnicosApplication.xml configuration file.
	 *
	 * @param config
	 *            the UnicosApplication file
	 * @return the {@code XMLConfigMapperAdapter} object previously declared
	 * @throws ConfigMapperAdapterException
	 *             Exception thrown when failing to create a specific object
	 */
	public static XMLConfigMapperAdapter getXMLConfig(File config) throws ConfigMapperAdapterException {
		Object configMapper;
		Object resource = getCoreConfigPathObject(config);
		try {
			// The parameter type is loaded by its interface name so the static lookup matches the
			// getXMLConfig(Resource) signature rather than the concrete resource class.
			Class resourceClass = Class.forName(Constants.SPRING_RESOURCE_CLASS_NAME);
			configMapper = Reflection.callStaticMethod(Constants.XML_CONFIG_MAPPER_CLASS_NAME, "getXMLConfig",
					resourceClass, resource);
		} catch (ClassNotFoundException | MethodCallException e) {
			LOGGER.log(Level.SEVERE, "The XMLConfigAdapter instance could not be created", e);
			throw new ConfigMapperAdapterException(e.getMessage());
		}

        return new XMLConfigMapperAdapter(configMapper);
	}

	@Override
	public Object getTechnicalParameter(String xPath) throws MethodCallException {
		// Callers pass colon-separated keys here, such as a plugin id followed by
		// ':GeneralData:MainClass'.
		return Reflection.callMethod(this.xmlConfigMapper, "getTechnicalParameter", String.class, xPath);
	}

	@Override
	public void saveXML() throws MethodCallException {
		Reflection.callMethod(this.xmlConfigMapper, "saveXML");
	}

	@Override
	public void setNodeValue(String xPath, String value) throws MethodCallException {
		// The explicit type array selects the String overload of setNodeValue; the Boolean
		// overload below is chosen the same way.
		Reflection.callMethod(this.xmlConfigMapper, "setNodeValue", new Class[] { String.class, String.class }, xPath,
				value);
	}

	@Override
	public Object getNode(String xPath) throws MethodCallException {
		return Reflection.callMethod(this.xmlConfigMapper, "getNode", String.class, xPath);
	}

	@Override
	public void setNodeValue(String xPath, Boolean value) throws MethodCallException {
		Reflection.callMethod(this.xmlConfigMapper, "setNodeValue", new Class[] { String.class, Boolean.class }, xPath,
				value);
	}
}
