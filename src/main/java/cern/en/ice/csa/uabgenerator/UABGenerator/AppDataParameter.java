package cern.en.ice.csa.uabgenerator.UABGenerator;

/**
 * The AppDataParameter class represents a key-value pair parameter for the 
 * <code>applicationData</code> section in the <code>UnicosApplication.xml</code>
 * file.
 * 
 *
 */
public class AppDataParameter extends Parameter {
}
