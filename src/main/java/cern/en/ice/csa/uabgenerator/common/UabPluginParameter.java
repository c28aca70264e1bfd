/*
 * Marks every subclass instance as a plugin parameter by setting the inherited flag.
 */
package cern.en.ice.csa.uabgenerator.common;

import cern.en.ice.csa.uabgenerator.UabParameter;

/**
 * UAB plugin parameter.
 */
public abstract class UabPluginParameter extends UabParameter {
	public UabPluginParameter() {
		this.isPlugin = true;
	}
}
