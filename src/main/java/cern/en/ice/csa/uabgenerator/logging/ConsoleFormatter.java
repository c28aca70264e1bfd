/*
 * Formats console log lines. Records ranked below FINEST appear as the bare message. All other
 * records appear as a bracketed level, a tag and the message, each line ended by the platform line
 * separator.
 */
package cern.en.ice.csa.uabgenerator.logging;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Format the output of the logger.
 * 
 */
public class ConsoleFormatter extends Formatter {
    /**
     * Line separator of the platform.
     */
    private static final String CRLF = System.getProperty("line.separator");

    /**
     * The logging format.
     */
    @Override
    public String format(LogRecord record) {

        // A record whose level value is 0, below FINEST's 300, takes this branch and prints only
        // the raw message, with no parameter substitution.
        if (record.getLevel().intValue() < Level.FINEST.intValue()) {
            return record.getMessage() + CRLF;
        } else {
            String levelStr = record.getLevel().toString();
            Object[] params = record.getParameters();

            StringBuilder sb = new StringBuilder();
            sb.append('[').append(levelStr).append(']');

            // Exactly one parameter becomes the tag, so a WARNING record with parameter X gives
            // "[WARNING]X text"; with no parameters or several, the tag is [PROGRAM].
            if (params != null && params.length == 1) {
                sb.append(params[0].toString());
            } else {
                sb.append("[PROGRAM]");
            }

            sb.append(' ').append(record.getMessage()).append(CRLF);

            return sb.toString();
        }

    }
}
