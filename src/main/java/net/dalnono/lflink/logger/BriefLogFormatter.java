package net.dalnono.lflink.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Small log formatter: timestamp and message, plus the
 * stack trace for warnings and errors that carry one.
 */
public class BriefLogFormatter extends Formatter {

    /**
     * Date formatter, we use this to have a better/easier
     * date on a short string
     */
    private final DateFormat oFormat=new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * We're going to use many time the system line
     * break separator, so might be a good idea to create
     * a static string for it on the class.
     */
    private static final String sSeparator=System.getProperty("line.separator");

	/**
	 * Builds a "[logger] " prefix that the appended output never uses.
	 */
	@Override
	public String format(LogRecord oRecord) {
        String sLogger=oRecord.getLoggerName();
        if(sLogger == null) {
            sLogger="root";
        }
        String sType="[";
        // Removes the package prefix with a dot first, so "net.dalnono.lflink.hr.LaserFiche"
        // becomes "hr.LaserFiche"; the second call handles the bare package name. Both treat dots
        // as regex wildcards.
        sLogger=sLogger.replaceFirst("net.dalnono.lflink.","");
        sLogger=sLogger.replaceFirst("net.dalnono.lflink","");
        if(sLogger.equals("")) {
            sType+="lflink";
        } else {
            sType+=sLogger;
        }
        sType+="] ";

		StringBuilder sb = new StringBuilder();
        // Each formatter has its own SimpleDateFormat, which is not thread-safe; a handler
        // formats one record at a time.
        sb.append(oFormat.format(new Date(oRecord.getMillis())));
        sb.append(' ');
		// The raw message is used without filling in record parameters.
		sb.append(oRecord.getMessage());
        sb.append(sSeparator);

        // Stack traces are printed only for WARNING and SEVERE; a throwable on a lower level is
        // dropped.
        if(	oRecord.getLevel() == Level.WARNING
         || oRecord.getLevel() == Level.SEVERE ) {
            //only do this if we have a Throwable
            if(oRecord.getThrown() != null) {
                StringWriter oBuff = new StringWriter(2000); //seeded with enough capacity
                PrintWriter oWriter = new PrintWriter(oBuff);
                oRecord.getThrown().printStackTrace(oWriter);

                sb.append(oBuff.getBuffer().toString());
            }
        }

		return sb.toString();
	}
}
