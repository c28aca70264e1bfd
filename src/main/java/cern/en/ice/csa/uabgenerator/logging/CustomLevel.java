package cern.en.ice.csa.uabgenerator.logging;

import java.util.logging.Level;

/**
 * Provides a custom level for logging, with the lowest value to increase its
 * priority over any predefined log level.
 *
 */
public class CustomLevel extends Level {

    private static final long serialVersionUID = 8293012963754681660L;

    /**
     * Provides a custom level for logging, with the lowest value to increase
     * its priority over any predefined log level.
     */
    public CustomLevel() {
        super("CUSTOM", 0);
    }

}
