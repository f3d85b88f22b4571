package net.dalnono.lflink;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import net.dalnono.lflink.ap.APException;
import net.dalnono.lflink.ap.APIndex;
import net.dalnono.lflink.ap.CheckReindex;
import net.dalnono.lflink.ap.GLReindex;
import net.dalnono.lflink.ap.SJException;
import net.dalnono.lflink.common.Config;
import net.dalnono.lflink.common.Metric;
import net.dalnono.lflink.hr.HRException;
import net.dalnono.lflink.hr.HRIndex;
import net.dalnono.lflink.logger.BriefLogFormatter;

public class Main {
	static private Logger oLogger = null;
	static final private int RUNNING_PORT = 9990;
	// Holds the single-instance lock; a field, so it stays bound until the program exits
	static private ServerSocket oRunning = null;
	static private String sProg = "lflink";
	static private String sVersion = "2.0";
	static private String sLog = sProg + ".log";

	/**
	 * Entry function to the application
	 * 
	 * Actual work is done off in other objects, this method parses the
	 * arguments and runs each requested task in turn.
	 */
	public static void main(String[] args) {
		boolean bIsDryRun;
		boolean bSkipAge;
		int iLimit;
		String sRun;
		String sBarCode;
		String sRecipient;
		String[] sRuns;
		Map<String, Object> oArgs;
		Config oConfig;
		/*
		 * Read the global logging properties file. If one isn't found,
		 * nothing is done.
		 */
		try {
			// The name is resolved relative to this class's package. A missing file or an
			// unreadable one leaves the JVM's default logging setup in place.
			InputStream oStream = Main.class.getResourceAsStream("logging-server.properties");

			if (oStream != null)
				LogManager.getLogManager().readConfiguration(oStream);
		} catch (Exception e) {
			// Ignore any errors here
		}

		bIsDryRun = false;
		bSkipAge = false;
		iLimit = 0;
		sRun = "";
		sRuns = new String[0];
		sBarCode = "";
		sRecipient = "";
		oArgs = null;
		oConfig = null;

		try {
			// Load the 'global' logger
			oLogger = Logger.getLogger(Main.class.getPackage().getName());
			// Collects timing metrics for the tasks
			Metric oMetrics = new Metric();
			// Load the cli arguments into the hashmap
			oArgs = ParseArgs.Parse(args);

			// With no run list there is nothing to do, so this exits with status 0 rather than as
			// an error.
			if (!oArgs.containsKey("run")) {
				Usage("You must specify at least one run parameter.");
				System.exit(0);
			}

			try {
				// A bare "--run" with no "=" is stored as Boolean true, so this cast throws and
				// the usage text is shown with exit status 1.
				sRun = (String) oArgs.get("run");
				sRuns = sRun.split(",");
			} catch (Exception e) {
				Usage("Make sure your parameters are of the form --run=api,chk,hri");
				System.exit(1);
			}

			if (oArgs.containsKey("limit")) {
				try {
					// A non-numeric value or a bare "--limit" leaves iLimit at 0.
					iLimit = Integer.parseInt((String) oArgs.get("limit"));
				} catch (Exception e) {
					// Do nothing
				}
			}

			/*
			 * Allow user to specify a single barcode to process.
			 */
			if (oArgs.containsKey("barcode")) {
				try {
					// The barcode must parse as a long, e.g. "12345". Otherwise it is reset to "",
					// which the indexing tasks treat as "process all barcodes".
					sBarCode = (String) oArgs.get("barcode");
					// Throws an exception if isn't a number
					Long.parseLong(sBarCode);
				} catch (Exception e) {
					e.printStackTrace();
					sBarCode = "";
				}
			}

			/*
			 * Allow user to specify an email address. This is particularly
			 * useful for debugging.
			 */
			if (oArgs.containsKey("email")) {
				sRecipient = (String) oArgs.get("email");
			}

			/*
			 * Load the configuration file up front as the information is used
			 * several times.
			 */
			if (oArgs.containsKey("config")) {
				try {
					// A config that fails to load stays null. The tasks that need it are then
					// skipped in the run loop instead of aborting the whole program.
					oConfig = new Config((String) oArgs.get("config"));
				} catch (Exception e) {
					oLogger.log(Level.WARNING, "Cannot load config file", e);
					oConfig = null;
				}
			}

			/*
			 * Override the log file pathname if one was given.
			 */
			if (oArgs.containsKey("log")) {
				// This must be set before the FileHandler is created below. Messages logged before
				// that point reach only the default handlers, not this file.
				sLog = (String) oArgs.get("log");
			}

			try {
				// Opened in append mode, so repeated runs add to the same log.
				FileHandler oHandler = new FileHandler(sLog, true);

				oHandler.setLevel(Level.ALL);
				oHandler.setFormatter(new BriefLogFormatter());

				oLogger.addHandler(oHandler);
			} catch (Exception e) {
				// Unable to open logfile for write apparently
				oLogger.warning("Unable to change logfile pathname");
			}

			if (oArgs.containsKey("dry-run")) {
				bIsDryRun = true;
			}

			if (oArgs.containsKey("skip-age")) {
				bSkipAge = true;
			}

			// Only one level is applied. The most verbose flag present wins.
			if (oArgs.containsKey("vvv")) {
				oLogger.setLevel(Level.FINEST);
			} else if (oArgs.containsKey("vv")) {
				oLogger.setLevel(Level.FINER);
			} else if (oArgs.containsKey("v")) {
				oLogger.setLevel(Level.FINE);
			}

			oLogger.info(sProg + " starting, version-[" + sVersion + "] run-[" + sRun + "] log-[" + sLog + "]");

			// Waits in 60-second steps for as long as another instance holds the port. There is no
			// retry limit.
			while (isRunning()) {
				oLogger.info("Already running, sleeping");
				sleep(60);
			}

			// Tasks run in the order given. A name repeated in the list runs again.
			for (String sCommand : sRuns) {
				// This null check must stay first so that the ape, sje and hre branches below can
				// dereference oConfig.
				if (oConfig == null && (sCommand.equals("sje") || sCommand.equals("ape") || sCommand.equals("hre"))) {
					/*
					 * Config file failed to load or was not even specified,
					 * these are the tasks that need some info from the config
					 * file.
					 */
					oLogger.info("Skipping [" + sCommand + "], config not available");
				} else if (sCommand.equals("api")) {
					new APIndex(oMetrics, bIsDryRun, iLimit, sBarCode);
				} else if (sCommand.equals("chk")) {
					new CheckReindex(oMetrics, bIsDryRun, iLimit);
				} else if (sCommand.equals("gli")) {
					new GLReindex(oMetrics, bIsDryRun, iLimit);
				} else if (sCommand.equals("hri")) {
					new HRIndex(oMetrics, bIsDryRun, iLimit, sBarCode);
				} else if (sCommand.equals("ape")) {
					new APException(oMetrics, oConfig.getPathAPAge(), oConfig.getPathAP(), oConfig.getEmailSettings(), sRecipient, oConfig.getAddrAP(), bSkipAge);
				} else if (sCommand.equals("sje")) {
					new SJException(oMetrics, oConfig.getPathSJ(), oConfig.getEmailSettings(), sRecipient, oConfig.getAddrSJ());
				} else if (sCommand.equals("hre")) {
					new HRException(oMetrics, oConfig.getPathHR(), oConfig.getEmailSettings(), sRecipient, oConfig.getAddrHR(), oConfig.getReportsHR(), oConfig.getReqForms(), oConfig.getReqFormsByCompany());
				} else {
					oLogger.info("Unknown run command [" + sCommand + "], skipping");
				}
				
			}

			// Flushes and closes the log file on a normal finish.
			close();			
		} catch (Exception e) {
			oLogger.log(Level.SEVERE, "Caught exception, aborting", e);
			close();
			System.exit(1);
		} catch (Throwable t) {
			/*
			 * Catch anything not derived from Exception as well.
			 */
			oLogger.log(Level.SEVERE, "Caught throwable? This is not good.", t);
			close();
			System.exit(1);
		}
	}

	/**
	 * Make sure we are not already running
	 * @return boolean
	 */
	static private boolean isRunning() throws IOException {
		try {
			/*
			 * Binding the port serves as a single-instance lock; if another
			 * instance holds it, the bind fails.
			 */
			oRunning = new ServerSocket(Main.RUNNING_PORT);
		} catch (BindException e) {
			return true;
		}

		return false;
	}

	static private void sleep(int seconds) {
		try {
			// The millisecond value is an int, so it holds only up to about 2147483 seconds. The
			// caller in this class passes 60.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			// Do nothing
		}
	}

	static private void close() {
		try {
			// getHandlers returns an array, so removing handlers inside this loop does not disturb
			// the iteration.
			for (Handler oHandler : oLogger.getHandlers()) {
				oHandler.flush();
				oHandler.close();
				oLogger.removeHandler(oHandler);
			}
		} catch (Exception e) {
			oLogger.finest("Caught exception while removing lock file [" + e.getMessage() + "]");
		}
	}

	static private void Usage(String s) {
		oLogger.info(s);
		Usage();
	}

	static private void Usage() {
		oLogger.info("Usage: java -jar " + sProg + ".jar");
		oLogger.info("\t--config=file.txt");
		oLogger.info("\t--run= (command separated list of the following)");
		oLogger.info("\t\tapi (AP Indexing)");
		oLogger.info("\t\tape (AP Exception)");
		oLogger.info("\t\tsje (SJ Exception)");
		oLogger.info("\t\tchk (Check Reindexing)");
		oLogger.info("\t\tgli (GL Reindexing)");
		oLogger.info("\t\thri (HR Indexing)");
		oLogger.info("\t\thre (HR Exception)");
		oLogger.info("\t--dry-run");
		oLogger.info("\t--log=C:\\" + sProg + ".log");
		oLogger.info("\t--limit=1");
		oLogger.info("\t--barcode=12345");
		oLogger.info("\t--skip-age (Skip age filter on AP Exception)");
		oLogger.info("\t--email=test@company.example (When sending email, only send to this address)");
		oLogger.info("\t--v   (Verbose)");
		oLogger.info("\t--vv  (More Verbose)");
		oLogger.info("\t--vvv (Most Verbose / Each Barcode level)");
	}
}
