package cern.en.ice.csa.uabgenerator.UABGenerator;

/**
 * The Parameter class represents key-value pairs for the XML elements.
 *
 */
public class Parameter {
	
	/** Parameter key in the Maven configuration */
	private String key;
	
	/** Parameter value in the Maven configuration */
	private String value;

	/**
	 * The key may hold several names separated by ':', each naming one nested level of the XML
	 * element path.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * May be null; callers then write an empty string.
	 */
	public String getValue() {
		return value;
	}
}
