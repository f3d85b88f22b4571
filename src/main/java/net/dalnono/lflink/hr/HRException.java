package net.dalnono.lflink.hr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Email;
import net.dalnono.lflink.common.EmailSettings;
import net.dalnono.lflink.common.Metric;
import net.dalnono.lflink.common.Separator;
import net.dalnono.lflink.common.WriteFile;

/**
 * Generates the HR exception reports: the employees which are missing
 * required forms in LaserFiche, the barcodes which aren't indexed and the
 * company codes which have not been configured. Each report is emailed to its
 * configured recipients and the full report is written to a file.
 *
 */
public class HRException {
	// Database Information
	private final String LASERFICHE_DSN = "LASERFICHE_0";
	private final String LASERFICHE_USER = "sa";
	private final String LASERFICHE_PASS = System.getProperty("lflink.laserfiche.password");
	private final String LFLINK_DSN = "LFLINK";
	private final String LFLINK_USER = "sa";
	private final String LFLINK_PASS = System.getProperty("lflink.lflink.password");
	private final String ADP_DSN = "LF_ADP";
	private final String ADP_USER = "sa";
	private final String ADP_PASS = System.getProperty("lflink.adp.password");
	
	// Private Objects
	private Logger oLogger = null;
	
	/**
	 * Builds and sends the HR exception reports
	 * 
	 */
	public HRException(Metric pMetric, String pOutput, EmailSettings pEs, 
										 String pOverrideRecipient, Map<String, ArrayList<String>> pRecipients, 
										 ArrayList<String> pCompanies, ArrayList<Integer> pForms,
										 Map<String, ArrayList<Integer>> pExemptions) {
		try {
			Map<String, StringBuilder> reports = new HashMap<String, StringBuilder>();
			ArrayList<String> invalidCompanies = new ArrayList<String>();
			String line = System.getProperty("line.separator");
			
			// Generating a report, this report is to provide information on
			// missing forms
			ArrayList<Integer> missingForms = new ArrayList<Integer>();
			
			// Get and init logger object
			oLogger = Logger.getLogger(this.getClass().getName());
			
			// Clear Metric
			pMetric.reset();
			
			// Start our metric
			pMetric.start("HR Exception");
			
			oLogger.info("HR Exception Starting");
			
			// Setup String Builders for each company report
			for (String company : pCompanies) {
				// Only configured companies get a report; "IDX", "ALL" and "UNKNOWN" must be in
				// pCompanies, or the get calls on them return null and the run aborts.
				reports.put(company, new StringBuilder());
			}

			// Get Laser Fiche Context
			LaserFiche lf = new LaserFiche();
			if (!lf.connect(LASERFICHE_DSN, LASERFICHE_USER, LASERFICHE_PASS)) {
				throw new Exception("LaserFiche connect failed");
			}
			
			// Grab all barcodes not indexed
			pMetric.start("LaserFiche getEmptyBarcodes");
			// A limit of 0 is passed to fetch every unindexed barcode.
			ArrayList<String[]> emptyList = lf.getEmptyBarcodes(0);
			pMetric.stop("LaserFiche getEmptyBarcodes");
			
			// Grab all Social => Form combos
			pMetric.start("LaserFiche getSocialFormList");
			Map<String, ArrayList<Integer>> socialFormList = lf.getSocialFormList();
			pMetric.stop("LaserFiche getSocialFormList");
			
			// Close Context
			lf.disconnect();
			
			/* Get ADP context */
			ADP adp = new ADP();
			if (!adp.connect(ADP_DSN, ADP_USER, ADP_PASS)) {
				throw new Exception("ADP connect failed");
			}
			
			// Get current socials
			pMetric.start("ADP getCurrentSocials");
			ArrayList<String[]> adplist = adp.getCurrentSocials();
			pMetric.stop("ADP getCurrentSocials");
			
			// Close query
			adp.disconnect();
			
			// Get LFLink context
			LFLink lfLink = new LFLink();
			
			// If connection fails, abort
			if (!lfLink.connect(LFLINK_DSN, LFLINK_USER, LFLINK_PASS)) {
				throw new Exception("LFLINK connect failed");
			}
			
			// Get socials we skip
			pMetric.start("LFLINK getSkippedSocials");
			Map<String, Boolean> skippedSocials = lfLink.getSkippedSocials();
			pMetric.stop("LFLINK getSkippedSocials");
			
			// Close context
			lfLink.disconnect();
			
			// Start processing report
			pMetric.start("Process Report");

			/* List of barcodes not being indexed */
			oLogger.info("Finding BarCodes which aren't indexed");
			
			// Print out empty barcodes, add to report
			for (int x = 0; x < emptyList.size(); x++) {
				// Each entry is operator at index 1 and barcode at index 0, padded to 16 columns
				// each.
				reports.get("IDX").append(
						String.format("%1$-16s%2$-16s" + line, 
								emptyList.get(x)[1], 		// Operator
								emptyList.get(x)[0])); 	// BarCode
			}
			if (emptyList.size() == 0) {
				reports.get("IDX").append("None" + line);
			}
			oLogger.info("Found (" + emptyList.size() + " empty)");
			
			// A report will be printed of socials which have some combination
			// of forms in the system, but should have more. This list will
			// be skipped if the social exists in the LFLink skip list.

			// Iterate each social, we will have where they work and what
			// department they work for already
			oLogger.info("Printing List of Missing Required Forms for each Social");
			int countForms = 0;
			int countSocials = 0;
			for (int x = 0; x < adplist.size(); x++) {
				// SSNs are zero padded by ADP.getCurrentSocials, so skip-list and LaserFiche keys
				// must use the same nine digit form.
				String social = adplist.get(x)[0];
				
				// Skip social if necessary
				if (skippedSocials.containsKey(social)) continue;
				
				// Get meta-information
				String name = adplist.get(x)[1];
				// Upper-cased so it matches the report keys and exemption keys, which must
				// therefore be upper case too.
				String company = adplist.get(x)[2].toUpperCase();
				String dept = adplist.get(x)[3];
				
				// Get printable social
				String printSocial = getPrintable(social);
				
				// Clear list
				missingForms.clear();
				
				// Make sure each form is in Laser Fiche
				for (Integer form : pForms) {
					
					// Make sure form is in Laser Fiche
					if (socialFormList.containsKey(social)) {
						// A form counts as present only when the Integer equals an entry in this
						// list, so the list must hold Integer values.
						ArrayList<Integer> tmpForms = socialFormList.get(social);
						
						// If form exists in Laser Fiche Social list, skip
						if (tmpForms.contains(form)) continue;
					}
					
					// Skip forms the company is exempt from
					if (pExemptions.containsKey(company)) {
						ArrayList<Integer> tmpExceptionForms = pExemptions.get(company);
						
						if (tmpExceptionForms.contains(form)) continue;
					}
					
					// Add form to list, we know it's missing
					missingForms.add(form);
					countForms++;
				}
				
				// If form(s) are missing, add to missing form report
				if (missingForms.size() != 0) {
					countSocials++;
					
					// Join into single CSV string
					String joinedForms = join(missingForms);
					
					// If missing forms size equals total number of forms
					// or 1 from total number of forms, we may have an
					// indexing engine error or, in other words, we may be
					// missing a form accidentally
					if (missingForms.size() >= pForms.size() - 1) {
						// With 5 required forms, 4 or 5 missing triggers the flag; with a single
						// form any miss triggers it.
						joinedForms += " (All Forms?)";
					}
					
					// Add to all companies & the company which company the
					// social belongs
					for (String reportKey : new String[]{"ALL", company}) {
						
						// The latter company may belong in the first company's
						// report, and may not even exist
						if (!reports.containsKey(reportKey)) {
							// Check if already metered this company
							if (!invalidCompanies.contains(reportKey)) {
								// If company is not found within the recipient list
								oLogger.info("Unknown company found [" + reportKey + "], skipping");
								// Recorded once, so each unknown code appears only a single time
								// in the UNKNOWN report.
								invalidCompanies.add(reportKey);
								if (reports.containsKey("UNKNOWN")) {
									reports.get("UNKNOWN").append(reportKey + line);
								}
							}
							// Lines for unconfigured companies still go to ALL, which is processed
							// first in this loop.
							continue;
						}
						
						// Names are cut to 17 characters so they fit the 20 column field with room
						// to spare.
						reports.get(reportKey).append(String.format(
								"%1$-14s%2$-20s%3$-6s%4$-13s%5$s" + line, 
								printSocial, 
								(name.length() <= 17 ? name : name.substring(0, 17)), 
								company, 
								dept, 
								joinedForms)); 
					}
				}
			}
			
			oLogger.info("Found (ssns=" + countSocials + " | forms=" + countForms + ")");

			// Send email, as necessary
			pMetric.start("Send Email");
			
			// If override exists for each email recipient, then update
			if (!pOverrideRecipient.equals("")) {
				oLogger.info("Overriding email recipient list with [" + pOverrideRecipient + "]");
			}

			// Start sending each report
			for (String key : reports.keySet()) {

				// Get information to lessen the verbosity of the code
				StringBuilder report = reports.get(key);
				
				// Check if we have a report to generate
				if (report.length() == 0) continue;
				
				// Skip email if mailing list is not available
				if (!pRecipients.containsKey(key)) {
					oLogger.info("Skipping email report [" + key + "], not configured");
					continue;
				} 
				
				// Build report header
				String header = "";

				// Report of barcodes which aren't indexed
				if (key.equals("IDX")) {
					// A report already built stays in the map, so the header is inserted once per
					// run.
					header = line +
							line + "BarCodes in LaserFiche which aren't getting idnexed for some reason:" +
							"(Note, this is only applicable if this report is generated after the indexing program has completed.)" + 
							line + line + "Operator        BarCode" + line + "--------        -------" + line;
				} else if (key.equals("UNKNOWN")) {
					// Configuration issue only
					header = "The following company codes have not been configured:" + line + line;
				} else {
					header = line + line + "Missing Required Form Report:" + line + line;
					header += String.format(
						"%1$-14s%2$-20s%3$-6s%4$-13s%5$s" + line, "Social", 
						"Employee Name", "Comp", "Department", "Missing Forms");
					header += String.format(
						"%1$-14s%2$-20s%3$-6s%4$-13s%5$s" + line + line, "------", 
						"-------------", "----", "----------", "-------------");
				}
				
				// Check if new header was generated
				if (!header.equals(""))
					report.insert(0, header);
				
				// Replace an existing list, if possible
				if (!pOverrideRecipient.equals("")) {
					// The shared recipient lists passed in are modified, so the override persists
					// for later use of pRecipients.
					pRecipients.get(key).clear();
					pRecipients.get(key).add(pOverrideRecipient);
				}
				
				// Send the report to its recipients
				Email.sendEmail(pEs.getHost(), pEs.getPort(), pEs.getUser(), 
						pEs.getPass(), pEs.getFrom(), pRecipients.get(key), 
						"HR Exceptions Report REQUIRED - " + key.toUpperCase(), 
						report.toString());

			}
			
			// End email
			pMetric.stop("Send Email");

			// Print report to file
			WriteFile.write(pOutput, reports.get("ALL").toString());
			
			// End metric
			pMetric.stop("HR Exception");
			
			// Dump metrics
			pMetric.dump();
			
			// End execution
			oLogger.info("HR Exception Finished");
		} catch (Exception ex) {
			// Error handling
			oLogger.log(Level.SEVERE, "HR Exception caught exception", ex);
		}
	}
	
	/**
	 * Formats the string into one more readable
	 * 
	 * @param pSocial The social to format
	 * @return The pretty social
	 */
	private String getPrintable(String pSocial) {
		// Needs at least five characters, e.g. "012345678" prints as "012-34-5678".
		return pSocial.substring(0, 3) + "-" + pSocial.substring(3, 5) + "-" + pSocial.substring(5);
	}
	
	/**
	 * Creates a comma separated value string from an ArrayList
	 * 
	 * @return The comma separated value final string
	 */
	private String join(ArrayList<Integer> pList) {
		Separator sep = new Separator(",");
		StringBuffer result = new StringBuffer();
		
		// Clear string buffer
		result.delete(0, result.length());
		
		// Add all items to determine missing forms
		for (int tmpForm : pList) {
			// The separator's text is assumed to be empty on its first use and a comma afterwards,
			// giving "1,2,3".
			result.append(sep).append(String.valueOf(tmpForm));
		}
		
		return result.toString();
	}
}
