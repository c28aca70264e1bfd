package cern.en.ice.csa.uabgenerator.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Filters which record levels can be printed on the console.
 *
 */
public class ConsoleFilter implements Filter {

    // Stores the boolean that causes a record of the level to be logged.
    private final Map<Integer, Boolean> logLevels;

    private static final Logger LOGGER = Logger.getLogger(ConsoleFilter.class.getName());

    public ConsoleFilter() {
        logLevels = new HashMap<Integer, Boolean>();
        logLevels.put(Level.SEVERE.intValue(), Boolean.TRUE);
        logLevels.put(Level.WARNING.intValue(), Boolean.TRUE);
        logLevels.put(Level.INFO.intValue(), Boolean.FALSE);
        logLevels.put(Level.CONFIG.intValue(), Boolean.FALSE);
        logLevels.put(Level.FINE.intValue(), Boolean.FALSE);
        logLevels.put(Level.FINER.intValue(), Boolean.FALSE);
    }

    /**
     * Return <code>true</code> if the record is loggable. Otherwise returns
     * <code>false</code>.
     */
    @Override
    public boolean isLoggable(LogRecord record) {
        try {
            return logLevels.get(record.getLevel().intValue());
        } catch (NullPointerException e) {
            LOGGER.log(Level.FINE, "Exception getting the log level value.", e);
        }
        return false;
    }

    /**
     * Sets all the log levels to be loggable.
     */
    public void setAllLoggable() {
        for (Integer level : logLevels.keySet()) {
            logLevels.put(level, Boolean.TRUE);
        }
    }

    /**
     * Sets all the log levels to be non-loggable.
     */
    public void deleteAllLoggable() {
        for (Integer level : logLevels.keySet()) {
            logLevels.put(level, Boolean.FALSE);
        }
    }

    /**
     * Sets the level of the logger to be loggable.
     *
     * @param level
     */
    public void setLoggable(Level level) {
        logLevels.put(level.intValue(), Boolean.TRUE);
    }
}
