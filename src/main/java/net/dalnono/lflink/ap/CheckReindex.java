/*
 * Copies check numbers from Timberline onto LaserFiche records. LaserFiche supplies the keys to
 * reindex, Timberline fills a map from key to vendor, invoice and check number, and each key found
 * in both gets an updateCheck call. The LaserFiche connection stays open across the Timberline
 * fetch.
 */
package net.dalnono.lflink.ap;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Metric;

public class CheckReindex {
	private final String LASERFICHE_DSN = "LASERFICHE_0";
	private final String LASERFICHE_USER = "sa";
	private final String LASERFICHE_PASS = System.getProperty("lflink.laserfiche.password");
	private final String TIMBERLINE_DSN = "TIMBERLINE";
	private final String TIMBERLINE_USER = "dbuser";
	private final String TIMBERLINE_PASS = System.getProperty("lflink.timberline.password");

	public CheckReindex(Metric metric, boolean dryrun, int limit) {
		Logger oLogger = null;

		try {
			LaserFiche laserfiche;
			Map<String, String[]> mCheck;
			Map<String, Integer> mList;
			Replica replica;
			int iCount;

			mCheck = new HashMap<String, String[]>();
			// One Replica is reused for every update; its vendor, invoice and check fields are set
			// again before each call.
			replica = new Replica();
			iCount = 0;

			oLogger = Logger.getLogger(getClass().getName());
			metric.reset();
			metric.start("Check Number Reindexing");
			oLogger.info("Check Number Reindexing Starting");
			
			if (dryrun == true) {
				oLogger.info("Dry run detected, skipping LaserFiche update");
			}

			laserfiche = new LaserFiche();

			if (!laserfiche.connect(LASERFICHE_DSN, LASERFICHE_USER, LASERFICHE_PASS))
				throw new Exception("LaserFiche connect failed");

			metric.start("LaserFiche getCheckList");
			mList = laserfiche.getCheckList(limit);
			metric.stop("LaserFiche getCheckList");
			
			for (int i = 0; i < 1; i++) {
				Timberline timberline;
				// With nothing to reindex, Timberline is never contacted and the loop below does
				// nothing.
				if (mList.size() <= 0)
					break;

				timberline = new Timberline(metric);

				if (!timberline.connect(TIMBERLINE_DSN + "_" + i, TIMBERLINE_USER, TIMBERLINE_PASS))
					throw new Exception("Timberline connect failed");

				metric.start("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i
						+ "] getCheckList");
				timberline.getCheckList(mCheck);
				metric.stop("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i
						+ "] getCheckList");
				timberline.disconnect();
			}

			// Keys without a Timberline match are skipped silently; only the keys of mList are
			// used, and its Integer values are not read.
			for (String sKey : mList.keySet()) {
				if (mCheck.containsKey(sKey) == true) {
					String[] sTemp = mCheck.get(sKey);
					replica.setVendorNumber(sTemp[0]);
					replica.setInvoiceNumber(sTemp[1]);
					replica.setCheckNumber(sTemp[2]);
					// A dry run stops after filling the Replica, so nothing is updated or counted.
					if (dryrun == true) {
						continue;
					}
					metric.start("LaserFiche UpdateCheck");
					// A failed update is not counted; the metric is stopped on both paths.
					if (!laserfiche.updateCheck(replica)) {
						metric.stop("LaserFiche UpdateCheck");
						continue;
					}
					metric.stop("LaserFiche UpdateCheck");
					iCount++;
				}
			}
			laserfiche.disconnect();

			oLogger.info("Successfully updated (" + iCount + ") checks");
			metric.stop("Check Number Reindexing");
			metric.dump();
			oLogger.info("Check Number Reindexing Finished");
		} catch (Exception e) {
			oLogger.log(Level.SEVERE, "Check Reindexing caught exception", e);
		}
	}
}
