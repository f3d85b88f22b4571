package net.dalnono.lflink.ap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Email;
import net.dalnono.lflink.common.EmailSettings;
import net.dalnono.lflink.common.Metric;
import net.dalnono.lflink.common.WriteFile;

public class SJException {
	private final String LASERFICHE_DSN = "LASERFICHE_0";
	private final String LASERFICHE_USER = "sa";
	private final String LASERFICHE_PASS = System.getProperty("lflink.laserfiche.password");
	
	private final String TIMBERLINE_DSN = "TIMBERLINE";
	private final String TIMBERLINE_USER = "tluser";
	private final String TIMBERLINE_PASS = System.getProperty("lflink.timberline.password");
	
	private Logger oLogger = null;
	
	/**
	 * All work runs inside this constructor, and any failure is only logged at SEVERE level.
	 * Creating the object is the whole job, and the caller gets no error signal.
	 */
	public SJException(Metric oMetric, String sReportLocation, EmailSettings oEmailSettings, String sEmailTo, ArrayList<String> oRecipients) {
		try {
			ArrayList<String> oExceptions = new ArrayList<String>();
			StringBuffer oContent = new StringBuffer();
			String sLineSeparator = System.getProperty("line.separator");
			
			// setup logging
			oLogger = Logger.getLogger(getClass().getName());
			
			// reset performance metrics
			oMetric.reset();
			
			// start profiling
			oMetric.start("SJ Exception");
			
			oLogger.info("SJ Exception Starting");
			
			// create a new laserfiche object so we can connect and get reference numbers
			LaserFiche oLaserFiche = new LaserFiche();
							
			// open a connection to laserfiche
			if(!oLaserFiche.connect(LASERFICHE_DSN, LASERFICHE_USER, LASERFICHE_PASS)) {
				throw new Exception("LaserFiche connect failed");
			}
			
			// grab an array of laserfiche reference numbers ...
			oMetric.start("LaserFiche getRefNumbers");
			// Disconnected right after the fetch. If the fetch throws, the disconnect is skipped.
			ArrayList<String> oLaserficheRefNumbers = oLaserFiche.getRefNumbers();
			oMetric.stop("LaserFiche getRefNumbers");
			
			// disconnect from laserfiche
			oLaserFiche.disconnect();
			
			// create a new timberline object so we can connect and get reference numbers
			Timberline oTimberline = new Timberline(oMetric);			

			// open a connection to timberline
			if(!oTimberline.connect(TIMBERLINE_DSN + "_0", TIMBERLINE_USER, TIMBERLINE_PASS)) {
				throw new Exception("Timberline connect failed");
			}
			
			// grab an array of timberline reference numbers ...
			oMetric.start("Timberline DSN-[" + TIMBERLINE_DSN + "_0] getRefNumbers");
			ArrayList<String> oTimberlineRefNumbers = oTimberline.getRefNumbers();			
			oMetric.stop("Timberline DSN-[" + TIMBERLINE_DSN + "_0] getRefNumbers");
			
			// disconnect from timberline
			oTimberline.disconnect();
								
			oMetric.start("Process Report");
			
			// we are done collecting some raw data, so lets sort through the timberline array, checking if entries exist in laserfiche
			oLogger.info("Finding journal entries in Timberline missing from LaserFiche");
			
			oContent.append("SJ Exceptions Report" + sLineSeparator);
			oContent.append(sLineSeparator + "Entries in Timberline that are missing from LaserFiche:" + sLineSeparator);	

			for(int i=0; i<oTimberlineRefNumbers.size(); ++i) {
				// Each Timberline number is lowercased before the lookup. A match therefore needs
				// the LaserFiche list to hold lowercase entries. The contains check is linear, so
				// this loop costs size times size.
				if(!oLaserficheRefNumbers.contains(oTimberlineRefNumbers.get(i).toLowerCase())) {
					oExceptions.add(oTimberlineRefNumbers.get(i));
				}
			}
			
			// Sorted ignoring case so the report order does not depend on letter case. The
			// original casing is kept for output.
			Collections.sort(oExceptions, String.CASE_INSENSITIVE_ORDER);
						
			oContent.append("Reference_1" + sLineSeparator);
			oContent.append("-----------" + sLineSeparator);
			
			for(int i=0; i<oExceptions.size(); ++i) {
				String sReferenceOne = oExceptions.get(i);
				// Spaces become underscores so each reference prints as a single token, e.g. "AB
				// 12" becomes "AB_12".
				sReferenceOne = sReferenceOne.replace(" ", "_");
				
				oContent.append(sReferenceOne + sLineSeparator);
			}
					
			// Gives an empty result an explicit "None" line instead of a bare header.
			if(oExceptions.size() == 0)
				oContent.append("None" + sLineSeparator);

			oMetric.stop("Process Report");
			oLogger.info("Found (" + oExceptions.size() + " missing)");
			
			// write report to disk
			WriteFile.write(sReportLocation, oContent.toString());

			// override email recipients
			if(!sEmailTo.equals("")) {
				oLogger.info("Overriding email recipient list with [" + sEmailTo + "]");
				oRecipients.clear();
				oRecipients.add(sEmailTo);
			}
			
			// The email body is the same text as the file written above. If the write throws, no
			// email is sent.
			Email.sendEmail(oEmailSettings.getHost(), oEmailSettings.getPort(), oEmailSettings.getUser(), oEmailSettings.getPass(), oEmailSettings.getFrom(), oRecipients, "SJ Exceptions Report", oContent.toString());

			// stop profiling
			oMetric.stop("SJ Exception");
			
			// write performance metrics
			oMetric.dump();
			
			oLogger.info("SJ Exception Finished");
		} catch(Exception e) {
			oLogger.log(Level.SEVERE, "SJ Exception caught exception", e);			
		}		
	}
}
