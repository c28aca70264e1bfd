package cern.en.ice.csa.uabgenerator.UABGenerator.common;

/**
 * 
 * This class has static attributes containing the java class paths related to a
 * specific generator.
 * 
 */
public class Constants {

	// S7CG
	public static final String S7CodeGenerator = "research.ch.cern.unicos.plugins.s7cg.S7CodeGenerator";

	// SG
	public static final String S7LogicGenerator = "research.ch.cern.unicos.plugins.s7lg.S7LogicGenerator";

	// UCG
	public static final String UnityCodeGenerator = "research.ch.cern.unicos.plugins.ucg.UnityCodeGenerator";

	// ULG
	public static final String UnityLogicGenerator = "research.ch.cern.unicos.plugins.ulg.UnityLogicGenerator";

	// Config Generator
	public static final String ExtendedConfigGenerator = "research.ch.cern.unicos.plugins.extendedconfig.ExtendedConfigGenerator";

	/**
	 * These four values are the pieces of a command line that runs a separate Java process: the
	 * executable, the classpath flag, the jar to put on the classpath and the main class inside
	 * it.
	 */
	public static final String CMD = "java";
	public static final String CMD_CP = "-cp";
	/**
	 * The jar name is relative, so it resolves against the working directory of the launched
	 * process.
	 */
	public static final String CMD_JAR = "cpc-wizard-cp-1.2.8.jar";
	public static final String CMD_MAINCLASS = "research.ch.cern.unicos.Main";

}
