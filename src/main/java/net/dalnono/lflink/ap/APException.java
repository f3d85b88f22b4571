/*
 * Builds the AP exceptions report, writes it to disk and emails it. LaserFiche supplies barcodes
 * with no index data and a set of vendor~invoice keys it already holds, and Timberline invoices
 * whose key is absent from that set become report rows once they have been missing on more than
 * one run. The age of each missing invoice is carried between runs in a file. It is loaded at the
 * start and counted up in a separate map, and that map is written back at the end with only the
 * invoices still missing, so an invoice that reaches LaserFiche drops out and starts again at 1.
 */
package net.dalnono.lflink.ap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Email;
import net.dalnono.lflink.common.EmailSettings;
import net.dalnono.lflink.common.Metric;
import net.dalnono.lflink.common.WriteFile;

public class APException {

	/**
	 * Connection settings; the passwords come from JVM system properties and are null when those
	 * properties are not set.
	 */
	private final String LASERFICHE_DSN = "LASERFICHE_0";
	private final String LASERFICHE_USER = "sa";
	private final String LASERFICHE_PASS = System.getProperty("lflink.laserfiche.password");
	private final String TIMBERLINE_DSN = "TIMBERLINE";
	private final String TIMBERLINE_USER = "dbuser";
	private final String TIMBERLINE_PASS = System.getProperty("lflink.timberline.password");

	private Logger oLogger = null;

	public APException(Metric metric, String pathages, String pathreport, EmailSettings email, String sRecipient,
			ArrayList<String> recipient, boolean skipage) {
		try {
			ArrayList<String[]> alInvoiceList = new ArrayList<String[]>();
			Map<String, Integer> mAge = new HashMap<String, Integer>();
			Map<String, Integer> mNewAge = new HashMap<String, Integer>();
			StringBuffer sbReport = new StringBuffer();
			String sNewLine = System.getProperty("line.separator");

			oLogger = Logger.getLogger(getClass().getName());
			metric.reset();
			metric.start("AP Exception");
			oLogger.info("AP Exception Starting");
			// The loaded ages are only read; the new counts go into mNewAge, and that map is what
			// gets saved.
			loadAges(pathages, mAge);
			LaserFiche laserfiche = new LaserFiche();
			if (!laserfiche.connect(LASERFICHE_DSN, LASERFICHE_USER, LASERFICHE_PASS)) {
				throw new Exception("LaserFiche connect failed");
			}
			metric.start("LaserFiche getEmptyBarcodes");
			ArrayList<String[]> alEmptyList = laserfiche.getEmptyBarcodes(0);
			metric.stop("LaserFiche getEmptyBarcodes");
			metric.start("LaserFiche getVIList");
			Map<String, Boolean> mList = laserfiche.getVIList();
			metric.stop("LaserFiche getVIList");
			laserfiche.disconnect();
			oLogger.info("Finding invoices in Timberline missing from LaserFiche");

			sbReport.append("AP Exceptions Report" + sNewLine);
			int iAge = 0;
			sbReport.append(sNewLine + "Invoices in Timberline that are missing from LaserFiche:" + sNewLine);
			Timberline timberline = new Timberline(metric);
			// Runs once, with i = 0, so the only Timberline source used is TIMBERLINE_0.
			for (int i = 0; i < 1; i++) {
				if (!timberline.connect(TIMBERLINE_DSN + "_" + i, TIMBERLINE_USER, TIMBERLINE_PASS)) {
					throw new Exception("Timberline connect failed");
				}
				metric.start("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i + "] getListAll");
				ArrayList<String[]> alTempList = timberline.getListAll();
				metric.stop("Timberline DSN-[" + TIMBERLINE_DSN + "_" + i + "] getListAll");
				for (int j = 0; j < alTempList.size(); j++) {
					String[] sTemp = alTempList.get(j);

					// Each Timberline row holds vendor, invoice and a name in its first three
					// fields; the vendor~invoice key must match the form of the keys in the
					// LaserFiche set.
					if (!mList.containsKey(sTemp[0] + "~" + sTemp[1])) {

						iAge = 0;

						// Example: an invoice missing for the first time gets age 1 and is not
						// listed; on the next run the loaded 1 becomes 2 and it is listed with age
						// 2. With skipage the age stays 0, the row shows N/A, and mNewAge stays
						// empty, so the saved ages file ends up empty.
						if (!skipage) {
							/*
							 * Increase if the age exists, if not add it.
							 */
							if (mAge.containsKey(sTemp[0] + "~" + sTemp[1])) {
								mNewAge.put(sTemp[0] + "~" + sTemp[1], mAge.get(sTemp[0] + "~" + sTemp[1]) + 1);
						} else {
								mNewAge.put(sTemp[0] + "~" + sTemp[1], 1);
							}

							iAge = mNewAge.get(sTemp[0] + "~" + sTemp[1]);
						}

						if (skipage || iAge > 1) {

							String sOperator = timberline.getOperator(sTemp[0], sTemp[1]);

							alInvoiceList.add(new String[] { sOperator, sTemp[0], sTemp[1], iAge == 0 ? "N/A"
									: String.valueOf(iAge), sTemp[2] });
						}

					}

				}
				timberline.disconnect();
			}
			/*
			 * This sorts the arraylist by operator, and then vendor and then
			 * invoice number.
			 */
			Collections.sort(alInvoiceList, new Comparator<String[]>() {
				// Orders rows by operator, then vendor, then invoice, each compared ignoring case;
				// each assignment in the condition runs only when the previous comparison gave 0,
				// so the first difference decides.
				public int compare(String[] o1, String[] o2) {
					int iReturn;

					if ((iReturn = o1[0].compareToIgnoreCase(o2[0])) != 0 || (iReturn = o1[1].compareToIgnoreCase(o2[1])) != 0
							|| (iReturn = o1[2].compareToIgnoreCase(o2[2])) != 0) {
						return iReturn;
					}

					return 0;
				}
			});
			// Columns are left-justified and padded to 16 characters, the name to 30; longer
			// values are not cut and push later columns right.
			String sFormat = "%1$-16s%2$-16s%3$-16s%4$-16s%5$-30s" + sNewLine;
			sbReport.append(String.format(sFormat, "Operator", "Vendor", "Invoice", "Age", "Name"));
			sbReport.append(String.format(sFormat, "--------", "------", "-------", "---", "----"));
			for (int i = 0; i < alInvoiceList.size(); i++) {
				String[] sTemp = alInvoiceList.get(i);
				sbReport.append(String.format(sFormat, sTemp[0], sTemp[1], sTemp[2], sTemp[3], sTemp[4]));
			}
			if (alInvoiceList.size() == 0) {
				sbReport.append("None");
			}
			oLogger.info("Found (" + alInvoiceList.size() + " missing)");

			oLogger.info("Finding BarCodes which aren't indexed");
			sbReport.append(sNewLine + sNewLine + "BarCodes in LaserFiche which aren't getting idnexed for some reason:");
			sbReport
					.append("(Note, this is only applicable if this report is generated after the indexing program has completed.)"
							+ sNewLine);
			sFormat = "%1$-16s%2$-16s" + sNewLine;
			sbReport.append(String.format(sFormat, "Operator", "BarCode"));
			sbReport.append(String.format(sFormat, "--------", "-------"));
			// Each empty-barcode entry holds the barcode in field 0 and the operator in field 1,
			// printed in reverse order to match the header.
			for (int i = 0; i < alEmptyList.size(); i++) {
				sbReport
						.append(String.format(sFormat, alEmptyList.get(i)[1], alEmptyList.get(i)[0]));
			}
			if (alEmptyList.size() == 0) {
				sbReport.append("None" + sNewLine);
			}
			oLogger.info("Found (" + alEmptyList.size() + " empty)");
			// Saved only after the report is built; if anything above throws, the catch below
			// skips this and the file keeps the previous run's ages.
			saveAges(pathages, mNewAge);
			/*
			 * Write the report to disk as well as emailing it.
			 */
			WriteFile.write(pathreport, sbReport.toString());

			/*
			 * Allow the recipient which gets specified in the config file to be
			 * overriden by the command line option.
			 */
			if (!sRecipient.equals("")) {
				oLogger.info("Overriding email recipient list with [" + sRecipient + "]");
				recipient.clear();
				recipient.add(sRecipient);
			}
			Email.sendEmail(email.getHost(), email.getPort(), email.getUser(), email.getPass(),
					email.getFrom(), recipient, "AP Exceptions Report", sbReport.toString());

			metric.stop("AP Exception");
			metric.dump();
			oLogger.info("AP Exception Finished");

		} catch (Exception e) {
			// A failure before the write leaves no report file and no email, and the metric is
			// neither stopped nor dumped; Main then goes on to its next task.
			oLogger.log(Level.SEVERE, "AP Exception caught exception", e);
		}
	}

	private void removeFromList(ArrayList<String[]> al, String sValue) {
		int i = 0;

		for (i = 0; i < al.size(); i++) {
			if (al.get(i)[0].equals(sValue)) {
				al.remove(i);
				break;
			}
		}
	}

	/**
	 * Read the age information from a file on disk. Files are kept as
	 * vendor,invoice,age per line. If no file exists, it is not an error,
	 * either its not been written, the directory is not accessible (which will
	 * be seen on write) or no exceptions exist.
	 */
	private void loadAges(String sPath, Map<String, Integer> mAges) {
		// Each line is trimmed and split on commas into vendor, invoice and age; for example
		// "V1,100,3" stores key V1~100 with 3. Lines with fewer than three fields or a non-numeric
		// age are skipped.
		try {
			oLogger.info("Loading invoice ages");
			BufferedReader oReader = new BufferedReader(new FileReader(sPath));
			String sLine = oReader.readLine();

			while (sLine != null) {
				try {
					String[] sAge = sLine.trim().split(",");
					mAges.put(sAge[0] + "~" + sAge[1], Integer.parseInt(sAge[2]));
				} catch (Exception e) {
					/*
					 * Ignore any problematic lines which could happen if
					 * someone foofs it up
					 */
				}
				sLine = oReader.readLine();
			}
			oReader.close();

		} catch (FileNotFoundException e) {
			oLogger.warning("No ages file to load");
			/*
			 * Don't do anything here, if the file isn't found then its not been
			 * written, hence its not there
			 */
		} catch (Exception e) {
			oLogger.log(Level.WARNING, "Error reading ages", e);
		}
	}

	/**
	 * Write the newly generated list to the ages file.
	 */
	private void saveAges(String sPath, Map<String, Integer> mAges) {
		// FileWriter without append replaces the whole file, so only keys in mAges survive; each
		// key is split back on "~" into vendor and invoice, the reverse of loadAges, and lines
		// come out in HashMap order.
		try {
			oLogger.info("Saving invoice ages");
			BufferedWriter oWriter = new BufferedWriter(new FileWriter(sPath));

			for (String sKey : mAges.keySet()) {
				try {
					String[] sAge = sKey.split("~");
					oWriter.write(sAge[0] + "," + sAge[1] + "," + String.valueOf(mAges.get(sKey)));
					oWriter.newLine();
				} catch (Exception e) {
					/*
					 * Ignore any errors for individual lines which could happen
					 * if someone foofs it up
					 */
				}
			}
			oWriter.close();

		} catch (Exception e) {
			oLogger.log(Level.WARNING, "Error writing ages", e);
		}
	}
}
