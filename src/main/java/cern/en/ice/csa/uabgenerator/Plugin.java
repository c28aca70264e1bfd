/*
 * One plug-in entry: an identifier, a parameter list and a skip flag, false by default.
 */
package cern.en.ice.csa.uabgenerator;

import java.util.List;

public class Plugin
{
	// Internal members
	private String id;
	private List<Parameter> parameters;
	private boolean skip = false;

	public String getId()
	{
		return id;
	}

	public List<Parameter> getParameters()
	{
		return parameters;
	}

	public boolean skip()
	{
		return this.skip;
	}

	public String getPluginName()
	{
		String pluginId = this.getId();
		// Takes the text after the last dot: "a.b.Gen" gives "Gen"; an id with no dot is returned
		// whole.
		int lastDotPosition = pluginId.lastIndexOf('.');
		if (lastDotPosition < 0)
		{
			return pluginId;
		}
		else
		{
			return pluginId.substring(lastDotPosition + 1);
		}
	}
}
