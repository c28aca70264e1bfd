package cern.en.ice.csa.uabgenerator.UABGenerator.common;

import cern.en.ice.csa.uabgenerator.UABGenerator.UabParameter;

/**
 * Abstract class which manages the plugin parameter object.
 * 
 * 
 */
public abstract class UabPluginParameter extends UabParameter {

	/** Creates a parameter that is marked as a plugin parameter. */
	public UabPluginParameter() {
		super();
		// Set after super() so this flag is not overwritten by whatever the parent constructor
		// assigns.
		isPlugin = true;
	}
	

}
