/*
 * Checks how LogManager turns the comma-separated logLevel parameter into a level filter on its
 * first handler. Each test reads that filter and asks it about single records. Any warning that
 * LogManager sends to the Maven log is caught in a list. Unknown names are reported there and
 * skipped; the valid names in the same string still apply.
 */
package cern.en.ice.csa.uabgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.jupiter.api.Test;

/**
 * The logLevel parameter decides which levels reach the console.
 */
class LogManagerTest {

    /**
     * JUnit Jupiter makes a new test instance per method by default, so each test starts with an
     * empty list.
     */
    private final List<String> warnings = new ArrayList<>();

    private Filter consoleFilter(String logLevel) {
        // Only warn(CharSequence) is overridden, so warnings land in the list while other levels
        // still print.
        SystemStreamLog log = new SystemStreamLog() {
            @Override
            public void warn(CharSequence content) {
                warnings.add(content.toString());
            }
        };
        return new LogManager(false, new File("log.txt"), logLevel, log).getHandlers()[0].getFilter();
    }

    private static boolean shows(Filter filter, Level level) {
        // The record carries just a level and a fixed message, so different answers come from the
        // level alone.
        return filter.isLoggable(new LogRecord(level, "message"));
    }

    @Test
    void logLevelSelectsTheConsoleLevels() {
        Filter byDefault = consoleFilter(null);
        assertTrue(shows(byDefault, Level.SEVERE) && shows(byDefault, Level.WARNING));
        assertFalse(shows(byDefault, Level.INFO));

        // Letters are accepted in either case and the blank after the comma is tolerated; naming
        // levels replaces the default, so WARNING drops out here.
        Filter severeAndInfo = consoleFilter("s, I");
        assertTrue(shows(severeAndInfo, Level.SEVERE) && shows(severeAndInfo, Level.INFO));
        assertFalse(shows(severeAndInfo, Level.WARNING));

        Filter all = consoleFilter("all");
        assertTrue(shows(all, Level.FINER) && shows(all, Level.CONFIG));
        assertTrue(warnings.isEmpty());
    }

    @Test
    void anUnknownLevelWarns() {
        // The known "w" still applies, so WARNING passes and SEVERE does not; only "x" produces
        // the single warning.
        Filter filter = consoleFilter("w,x");
        assertEquals(1, warnings.size());
        assertEquals("The log level 'x' is unknown", warnings.get(0));
        assertTrue(shows(filter, Level.WARNING));
        assertFalse(shows(filter, Level.SEVERE));
    }
}
