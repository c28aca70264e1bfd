package cern.en.ice.csar.uab.utilities;

/**
 * Exception thrown when there is an error related to the use of the
 * ant utility.
 */
public class AntUtilityException extends Exception {

	/** The serialVersionUID */
    private static final long serialVersionUID = 7156297695450982195L;

	/**
	 * Constructor
	 * 
	 * @param s an error message
	 */
	public AntUtilityException(String s) {
		super(s);
	}

}
