/*
 * Checked exception; only classes in this package can construct it.
 */
package cern.en.ice.csa.uabgenerator.common;

public class ConfigMapperAdapterException extends Exception {

	private static final long serialVersionUID = -8175643793701674568L;

	ConfigMapperAdapterException(String message) {
		super(message);
	}
	
}
