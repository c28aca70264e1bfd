package cern.en.ice.csa.uabgenerator.reflection;

/**
 * Exception which signals problems calling dynamically a method using
 * reflection.
 * 
 */
public class MethodCallException extends Exception {

    private static final long serialVersionUID = -8677400128513640066L;

    public MethodCallException(String message) {
        super(message);
    }
}
