/*
 * Writes Timberline invoice details onto LaserFiche barcodes that have no index data yet. The
 * empty barcodes come from LaserFiche, or from the single barcode the caller passes. LFLink and
 * then Timberline fill a work list from them, and each entry's details are fetched from Timberline
 * and sent to LaserFiche as a Replica. A dry run performs every lookup but no update. The
 * LaserFiche connection is closed while the work list is built and reopened for the updates.
 */
package net.dalnono.lflink.ap;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Metric;

public class APIndex {
	/**
	 * Passwords come from system properties and are null if unset.
	 */
	private final String LASERFICHE_DSN = "LASERFICHE_0";
	private final String LASERFICHE_USER = "sa";
	private final String LASERFICHE_PASS = System.getProperty("lflink.laserfiche.password");
	private final String LFLINK_DSN = "LFLINK";
	private final String LFLINK_USER = "sa";
	private final String LFLINK_PASS = System.getProperty("lflink.lflink.password");
	private final String TIMBERLINE_DSN = "TIMBERLINE";
	private final String TIMBERLINE_USER = "dbuser";
	private final String TIMBERLINE_PASS = System.getProperty("lflink.timberline.password");
	
	public APIndex(Metric metric, boolean dryrun, int limit, String barcode) {
		Logger oLogger = null;
			
		try {
			LaserFiche laserfiche;
			LFLink lflink;
			int iCount;
			ArrayList<String[]> alList = new ArrayList<String[]>();
					
			iCount = 0;

			oLogger = Logger.getLogger(getClass().getName());
			metric.reset();
			metric.start("AP Indexing");
			oLogger.info("AP Indexing Starting");
			
			if (dryrun == true) {
				oLogger.info("Dry run detected, skipping LaserFiche update");
			}

			laserfiche = new LaserFiche();
			lflink = new LFLink();

			if (!laserfiche.connect(LASERFICHE_DSN, LASERFICHE_USER, LASERFICHE_PASS))
				throw new Exception("LaserFiche connect failed");

			if (!lflink.connect(LFLINK_DSN, LFLINK_USER, LFLINK_PASS))
				throw new Exception("LFLink connect failed");

			ArrayList<String[]> alEmptyList;

			// A given barcode replaces the LaserFiche query, so limit has no effect; its second
			// field is left empty.
			if (barcode.equals("") == false) {
				oLogger.info("Special run for barcode-[" + barcode + "]");

				alEmptyList = new ArrayList<String[]>();
				alEmptyList.add(new String[] { barcode, "" });
			} else {
				metric.start("LaserFiche getEmptyBarcodes");
				alEmptyList = laserfiche.getEmptyBarcodes(limit);
				metric.stop("LaserFiche getEmptyBarcodes");
			}

			laserfiche.disconnect();
					
			/*
			 * Build the work list from LFLink for the empty barcodes.
			 */
			
			metric.start("LFLink getList");
			lflink.getList(alList, alEmptyList);
			metric.stop("LFLink getList");
			
			// Runs once, for TIMBERLINE_0 only.
			for (int i = 0; i < 1; i++) {
				Timberline timberline;
				timberline = new Timberline(metric);

				if (!timberline.connect(TIMBERLINE_DSN + "_" + i, TIMBERLINE_USER, TIMBERLINE_PASS))
					throw new Exception("Timberline connect failed");
			
				metric.start("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i + "] getList");
				timberline.getList(alList, alEmptyList);
				metric.stop("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i + "] getList");

				// Reopened because the connection was closed once the empty list was read.
				if (!laserfiche.connect(LASERFICHE_DSN, LASERFICHE_USER, LASERFICHE_PASS))
					throw new Exception("LaserFiche connect failed");

				for (int c = 0; c < alList.size(); c++) {
					// Logs progress every 50 entries, starting with 0 before the first update.
					if (c % 50 == 0) 
						oLogger.info("Completed (" + c + ") barcodes");

					Replica replica;
								
					/* Look up the Timberline details for this entry */
					metric.start("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i + "] getInfo");
					// The first three fields of each work-list entry are passed to getInfo.
					replica = timberline.getInfo(alList.get(c)[0], alList.get(c)[1], alList.get(c)[2]);
					metric.stop("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i + "] getInfo");

					// Entries whose vendor name is "0" are skipped without update or count.
					if (replica.getVendorName().equals("0"))
						continue;
							
					if (dryrun == true) {
						continue;
					}
					metric.start("LaserFiche Update");
					// A failed update is not counted and leaves the barcode in the empty list; the
					// metric is stopped on both paths so each start has its stop.
					if (!laserfiche.update(replica)) {
						metric.stop("LaserFiche Update");
						continue;
					}
					metric.stop("LaserFiche Update");
					iCount++;

					/* Remove the barcode from the list of empty ones */
					removeFromList(alEmptyList, replica.getBarCode());
				}

				laserfiche.disconnect();
				timberline.disconnect();
			}
			lflink.disconnect();
			oLogger.info("Successfully updated (" + iCount + ") barcodes");
			metric.stop("AP Indexing");
			metric.dump();
			oLogger.info("AP Indexing Finished");
		} catch (Exception e) {
			oLogger.log(Level.SEVERE, "AP Indexing caught exception", e);
		}
	}
		
	/**
	 * Removes only the first entry whose field 0 equals the value, so any duplicate of a barcode
	 * stays.
	 */
	private void removeFromList(ArrayList<String[]> al, String sValue) {
		int i = 0;

		for (i = 0; i < al.size(); i++) {
			if (al.get(i)[0].equals(sValue)) {
				al.remove(i);
				break;
			}
		}
	}
}
