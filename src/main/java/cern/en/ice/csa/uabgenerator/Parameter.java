/*
 * Holds one key and value string pair behind read-only getters.
 */
package cern.en.ice.csa.uabgenerator;

public class Parameter
{
	private String key;
	private String value;

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

}
