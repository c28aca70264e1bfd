package cern.en.ice.csa.uabgenerator.common;

import cern.en.ice.csa.uabgenerator.reflection.MethodCallException;

/**
 * Interface IConfigMapperAdapter. Adapter to the UAB XML configuration mapper.
 */
public interface IConfigMapperAdapter {

	/**
	 * Retrieves the technical parameter.
	 *
	 * @param key
	 *            the key
	 * @return the technical parameter value
	 * @throws MethodCallException
	 *             Exception calling a dynamic method on the core.
	 */
    Object getTechnicalParameter(String key) throws MethodCallException;

	/**
	 * Saves the xml config file.
	 *
	 * @throws MethodCallException
	 *             Exception calling a dynamic method on the core.
	 */
    void saveXML() throws MethodCallException;

	/**
	 * Sets the provided value of the node identified by the provided xPath.
	 *
	 * @param xPath
	 *            the node xPath
	 * @param value
	 *            the new {@code String} value
	 * @throws MethodCallException
	 *             Exception calling a dynamic method on the core.
	 */
    void setNodeValue(String xPath, String value) throws MethodCallException;

	/**
	 * Sets the provided value of the node identified by the provided xPath.
	 *
	 * @param xPath
	 *            the node xPath
	 * @param value
	 *            the new {@code Boolean} value
	 * @throws MethodCallException
	 *             Exception calling a dynamic method on the core.
	 */
    void setNodeValue(String xPath, Boolean value) throws MethodCallException;

	/**
	 * Gets the node identified by the provided xPath.
	 *
	 * @param xPath
	 *            the node xPath
	 * @return the node
	 * @throws MethodCallException
	 *             Exception calling a dynamic method on the core.
	 */
	Object getNode(String xPath) throws MethodCallException;
}
