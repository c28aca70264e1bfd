/*
 * Checked exception reporting failures to read or update application configuration parameters.
 */
package cern.en.ice.csa.uabgenerator.common;

public class ApplicationConfigurationException extends Exception {
	
	private static final long serialVersionUID = -8988584273007621049L;

	public ApplicationConfigurationException(String message) {
		super(message);
	}
}
