package cern.en.ice.csa.uabgenerator.UABGenerator;

import java.util.List;

/**
 * A plugin entry from the Maven configuration; skipped plugins get no config change and are not
 * run.
 */
public class Plugin{
	private String id;
	
	private List<Parameter> parameters;
	
	/** Skip the execution of given plugin
	 *  By default it is not skipped
	 */
	private boolean skip=false;

	public String getId() {
		return id;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public boolean skip() {
		return skip;
	}

}
