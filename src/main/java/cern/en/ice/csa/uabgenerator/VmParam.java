package cern.en.ice.csa.uabgenerator;

/**
 * A key-value pair passed to the generation as a system property and as a core argument.
 */
public class VmParam
{
	String key;
	String value;

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

}
