/*
 * Stand-in for the UAB core's HTML log formatter (the core itself cannot be had): writes the log
 * records as one HTML page.
 */
package research.ch.cern.unicos.userreport;

import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Formats log records as an HTML page. Each record is a {@code div} whose CSS class is its level
 * in lower case ({@code severe}, {@code warning}, {@code info}, ...).
 */
public class HTMLFormatter extends Formatter
{
	@Override
	public String getHead(Handler handler)
	{
		return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"UTF-8\"><title>UAB log</title></head>\n<body>\n";
	}

	@Override
	public String format(LogRecord record)
	{
		String level = record.getLevel().getName().toLowerCase(Locale.ENGLISH);
		return "<div class=\"" + escape(level) + "\">" + escape(formatMessage(record)) + "</div>\n";
	}

	@Override
	public String getTail(Handler handler)
	{
		return "</body>\n</html>\n";
	}

	private static String escape(String text)
	{
		if (text == null)
		{
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
