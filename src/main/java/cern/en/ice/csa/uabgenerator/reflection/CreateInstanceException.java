package cern.en.ice.csa.uabgenerator.reflection;

/**
 * Exception which signals problems creating dynamically an instance of a
 * class using reflection.
 * 
 */
public class CreateInstanceException extends Exception {

    private static final long serialVersionUID = 677867564697910345L;

    public CreateInstanceException(String message) {
        super(message);
    }
}
