package net.dalnono.lflink.hr;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Metric;

/**
 * This class is used for indexing LaserFiche fields
 * 
 */
public class HRIndex {
	
	// Database Constants
	private final String LASERFICHE_DSN = "LASERFICHE_0";
	private final String LASERFICHE_USER = "sa";
	private final String LASERFICHE_PASS = System.getProperty("lflink.laserfiche.password");
	private final String LFLINK_DSN = "LFLINK";
	private final String LFLINK_USER = "sa";
	private final String LFLINK_PASS = System.getProperty("lflink.lflink.password");
	private final String ADP_DSN = "LF_ADP";
	private final String ADP_USER = "sa";
	private final String ADP_PASS = System.getProperty("lflink.adp.password");
	
	/**
	 * Fills in empty HR information in LFLink from ADP, then indexes the
	 * empty LaserFiche barcodes from LFLink
	 * 
	 * @param pMetric - The metrics object for execution
	 * @param pDryRun - Skip the LaserFiche/LFLink update
	 * @param pLimit - Maximum number of items to grab
	 * @param pBarCode - Barcode to perform special run on
	 */
	public HRIndex(Metric pMetric, boolean pDryRun, int pLimit, String pBarCode) {
		// Loggers
		Logger oLogger = null;
		

		try {

			// Get and init logger object
			oLogger = Logger.getLogger(this.getClass().getName());
			
			// Clear Metric
			pMetric.reset();
			
			// Start our metric
			pMetric.start("HR Indexing");
			
			oLogger.info("HR Indexing Starting");
			
			// Information to help ease debugging
			if (pDryRun) {
				oLogger.info("Dry run detected, skipping LaserFiche/LFLink update");
			}
			
			// Start managing ADP to LFLink Updating
			pMetric.start("Update LFLink from ADP");
			oLogger.info("Grab info from ADP");

			// Get LFLink context
			LFLink lfLink = new LFLink();
			
			// If connection fails, abort
			if (!lfLink.connect(LFLINK_DSN, LFLINK_USER, LFLINK_PASS)) {
				throw new Exception("LFLink connect failed");
			}
			
			// Get socials with empty ADP information
			pMetric.start("LFLink getEmptySocials");
			// A limit of 0 or less returns every SSN with incomplete HR fields.
			ArrayList<String> adpInfo = lfLink.getEmpty(pLimit);
			pMetric.stop("LFLink getEmptySocials");
			
			// Do not start db query if no records are to be found
			if (adpInfo.size() > 0) {
				// Start updating each social in LF
				oLogger.info("Updating Social information in LFLink from ADP download");
				
				// Grab Context
				ADP adp = new ADP();
				if (!adp.connect(ADP_DSN, ADP_USER, ADP_PASS)) {
					throw new Exception("ADP connect failed");
				}
				
				// Query ADP for these socials
				int socialCount = 0;
				for (int x = 0; x < adpInfo.size(); x++) {

					// Update counter
					if (x % 50 == 0) {
						oLogger.info("Completed (" + x + ") socials");
					}
					
					// Make sure social is databasable (i.e. only contains digits)
					try {
						// Entries that are not plain integers are skipped and never queried or
						// counted.
						Long.parseLong(adpInfo.get(x));
					} catch (Exception ex) {
						// Do nothing
						continue;
					}

					// Build ADP cache on LFLink
					pMetric.start("ADP getInfo");
					Replica tmpData = adp.getInfo(adpInfo.get(x));
					pMetric.stop("ADP getInfo");
					
					// Check if any data actually exists
					if (tmpData.getEmployeeName().equals("") || tmpData.getEmployeeName().equals("0")) {
						continue;
					}

					// In a dry run this timer is started but never stopped.
					pMetric.start("LFLink update");
					// Update ADP cache on LFLink
					if (!pDryRun) {
						if (!lfLink.update(tmpData)) {
							pMetric.stop("LFLink update");
							continue;
						} else {
							pMetric.stop("LFLink update");
							socialCount++;
						}
					}

				}
				
				// Print some statistics
				oLogger.info("Successfully updated (" + socialCount + ") socials");

				// Close ADP
				adp.disconnect();
			}
					
			// We have updated what we know in LFLink's store from
			// the ADP database, time to update
			// any barcodes which might have info in LFLink
			pMetric.stop("Update LFLink from ADP");
			pMetric.start("Update LaserFiche from LFLink");
			
			// Start LaserFicheing
			oLogger.info("Start indexing LaserFiche");
			
			/* Updating LaserFiche HR empty fields from LFLink HR field list */
			// Get LaserFiche context
			LaserFiche lf = new LaserFiche();
			if (!lf.connect(LASERFICHE_DSN, LASERFICHE_USER, LASERFICHE_PASS)) {
				throw new Exception("LaserFiche connect failed");
			}
			
			// Query only for one barcode, if necessary
			ArrayList<String[]> empty = null;
			if (!pBarCode.equals("")) {
				oLogger.info("Special run for barcode-[" + pBarCode + "]");
				empty = new ArrayList<String[]>();
				// The operator slot is left empty because only the barcode at index 0 is read
				// below.
				empty.add(new String[]{pBarCode, ""});
			} else {
				// Grab empty barcodes of requested limit
				pMetric.start("LaserFiche getEmptyBarcodes");
				empty = lf.getEmptyBarcodes(pLimit);
				pMetric.stop("LaserFiche getEmptyBarcodes");
			}
			
			// Update each barcode which has received new information
			// from the ADP database
			int totalUpdated = 0;
			for (int x = 0; x < empty.size(); x++) {

				// Update counter
				if (x % 50 == 0) {
					oLogger.info("Completed (" + x + ") barcodes");
				}
				
				// Build LaserFiche cache
				pMetric.start("LFLink getInfo");
				Replica tmpData = lfLink.getInfo(empty.get(x)[0]);
				pMetric.stop("LFLink getInfo");

				// Check if any data actually exists
				if (tmpData.getSocial().equals("") || tmpData.getSocial().equals("0")) {
					continue;
				}
				
				// Update LaserFiche cache
				pMetric.start("LaserFiche update");
				if (!pDryRun) {
					if (!lf.update(tmpData)) {
						pMetric.stop("LaserFiche update");
						continue;
					} else {
						pMetric.stop("LaserFiche update");
						totalUpdated++;
					}
				}
			}

			// End metrics
			pMetric.stop("Update LaserFiche from LFLink");
			
			// Disconnect from server for cleanliness
			lf.disconnect();
			// LFLink stays open across both phases because the barcode lookups use it.
			lfLink.disconnect();
			
			// Print off some statistics
			oLogger.info("Successfully updated (" + totalUpdated + ") barcodes");

			// End metric
			pMetric.stop("HR Indexing");
			
			// Print metric results
			pMetric.dump();
			
			// End run
			oLogger.info("HR Indexing Finished");
		} catch (Exception e) {
			// Error report
			oLogger.log(Level.SEVERE, "HR Indexing caught exception", e);
			
		}
	}
}
