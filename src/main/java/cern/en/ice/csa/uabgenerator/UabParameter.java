package cern.en.ice.csa.uabgenerator;

/**
 * Base of the UAB parameters.
 */
public abstract class UabParameter
{
	/** Whether the parameter belongs to a plug-in */
	protected boolean isPlugin;
}
