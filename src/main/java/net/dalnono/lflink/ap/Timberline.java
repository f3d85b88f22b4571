package net.dalnono.lflink.ap;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Metric;
import net.dalnono.lflink.common.Separator;

/**
 * This creates a java object that will query a timberline mdb to get various
 * information.<p>
 */

public class Timberline {
	/**
	 * The query methods share the result set, the working lists and the string buffer below, so
	 * one instance must not be used by more than one thread at a time.
	 */
	private Logger oLogger;
	private Metric oMetric;
	/**
	 * getRefNumbers returns this one shared list when it fails, so a caller that adds to that
	 * result changes what later failures return.
	 */
	private static final ArrayList<String> EMPTY_STRING_LIST = new ArrayList();
	private Connection oDB;
	private PreparedStatement st; // for the barcode and vi pair searches whose SQL is built at run time
	private PreparedStatement stTransaction; // for returning Timberline info from a vendor number and invoice number
	private PreparedStatement stInvoice; // for returning Timberline info from a vendor number and invoice number
	private PreparedStatement stPayment; // for returning Timberline info from a vendor number and invoice number
	private PreparedStatement stDistribution; // for returning Timberline info from a vendor number and invoice number
	private PreparedStatement stDistributionRe; // for returning Timberline info for all the vendor numbers and invoice numbers
	private PreparedStatement stCheck; // for returning a list of checks
	private PreparedStatement stRefNumbers; // for returning a list of all the gl reference numbers
	private PreparedStatement stOperator; // for returning the current operator of a given vendor number and invoice number
	private PreparedStatement stVIList; // for returning the full list of known vi pairs
	private ResultSet oResult; // for returning Timberline information
	/**
	 * getInfo clears and refills this same object on every call and returns it, so an earlier
	 * returned replica changes when getInfo runs again.
	 */
	private Replica oReplica; // replica class
	private ArrayList<String> rgsCompany; // list of companies, i.e. window, rental
	private ArrayList<String> rgsLocation; // list of locations, i.e. window-51, rental-01, window-51
	private ArrayList<String> rgsBase; // list of bases, i.e. 18, 061
	private ArrayList<String> rgsJob; // list of job numbers, i.e. W-08-040
	private ArrayList<String> rgsCost; // list of cost codes, i.e. W-08-040-960
	private StringBuilder sBuf; // utility string building
	private Separator sSeparator; // utility string separating into comma delimited
	
	/**
	 * Creates a timberline object, the metric given is assumed to be incrementing 
	 * event counts for different statuses (e.g. x number of bar codes were 
	 * imported into timberline, y number were ignored, z number were unknown).<p>
	 * 
	 * @param oMetric
	 */
	public Timberline(Metric oMetric) {
		this.oMetric = oMetric;
		oLogger = Logger.getLogger(this.getClass().getName());
		oDB = null;
		oReplica = new Replica();
		rgsCompany = new ArrayList();
		rgsLocation = new ArrayList();
		rgsBase = new ArrayList();
		rgsJob = new ArrayList();
		rgsCost = new ArrayList();
		sBuf = new StringBuilder();
		sSeparator = new Separator(",");
	}

	/**
	 * Connects to the specified database, maintains the connection while the object reference is in scope.<p>
	 * 
	 * @param sURL
	 * @param id
	 * @param pw
	 * @return true if connected, false if error
	 */
	public boolean connect(String sURL, String id, String pw) {
		boolean bConnected;

		bConnected = true;
		try {
			oLogger.info("Timberline DSN-[" + sURL + "] Connecting");
			// Loads the JDBC-ODBC bridge driver, so sURL is the ODBC data source name and is
			// appended after the "jdbc:odbc:" prefix.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
			oDB = DriverManager.getConnection("jdbc:odbc:" + sURL, id, pw);
			// If a statement cannot be prepared, connect reports false, but oDB stays open and
			// disconnect still closes it.
			if (loadStatements() == false) {
				throw new Exception("Unable to prepare SQL statements");
			}
			oLogger.info("ok");
		}
		catch (Exception e) {
			bConnected = false;
			oLogger.log(Level.WARNING, "failed", e);
		}
		return (bConnected);		
	}
	
	/**
	 * Disconnects from the database.<p>
	 * 
	 * @return true if disconnected, false if error
	 */
	public boolean disconnect(){
		boolean bDisconnected;
		
		bDisconnected = true;
		try {
			oLogger.info("Timberline Disconnecting");
			if (oDB != null) {
				// Nulling the field makes a second disconnect a no-op that still returns true.
				oDB.close();
				oDB = null;
			}
			oLogger.info("ok");
		}
		catch (Exception e) {
			bDisconnected = false;
			oLogger.log(Level.WARNING, "failed", e);
		}
		return (bDisconnected);		
	}

	/**
	 * Load up the SQL statements for later execution.<br>
	 * <br>
	 * @return true if successful, false if error
	 */
	private boolean loadStatements() {
		boolean bSuccessful;

		bSuccessful = true;
		try {
			// Rows come back oldest first by date, time and distribution sequence, so the first
			// row read is the earliest entry.
			stTransaction = oDB.prepareStatement("SELECT Batch, Operator_Stamp, Date_Stamp FROM CURRENT_APT_TRANSACTION WHERE Vendor=? AND Invoice=? ORDER BY Date_Stamp, Time_Stamp, Dist_Seq");
			stInvoice = oDB.prepareStatement("SELECT V.Name, I.Amount, I.Invoice_Date, I.Accounting_Date FROM MASTER_APM_VENDOR V, MASTER_APM_INVOICE I WHERE V.Vendor = I.Vendor AND I.Vendor = ? AND I.Invoice = ?");
			stPayment = oDB.prepareStatement("SELECT DISTINCT \"Check\" FROM MASTER_APM_DIST_PAYMENT WHERE Vendor = ? AND Invoice = ?");
			stDistribution = oDB.prepareStatement("SELECT DISTINCT Expense_Account, Job, Cost_Code FROM MASTER_APM_DISTRIBUTION WHERE Vendor = ? AND Invoice = ?");
			// for the list of checks
			stCheck = oDB.prepareStatement("SELECT DISTINCT Vendor, Invoice, \"Check\" FROM MASTER_APM_DIST_PAYMENT");
			// for quickly returning the current operator
			stOperator = oDB.prepareStatement("SELECT Operator_Stamp FROM CURRENT_APT_TRANSACTION WHERE Vendor=? AND Invoice=? ORDER BY Date_Stamp, Time_Stamp, Dist_Seq");
			// for quickly returning the list of existing VI pairs
			// excludes the listed GL accounts and gets only the accounts with entries for 2002 or later
			stVIList = oDB.prepareStatement("SELECT DISTINCT I.Vendor, I.Invoice, V.Name FROM MASTER_APM_VENDOR V, MASTER_APM_INVOICE I, MASTER_APM_DISTRIBUTION D WHERE V.Vendor=I.Vendor AND I.Vendor=D.Vendor AND I.Invoice=D.Invoice AND D.Expense_Account IS NOT NULL AND D.Expense_Account<>'' AND D.Expense_Account NOT LIKE '017-%' AND D.Expense_Account NOT LIKE '018-%' AND D.Expense_Account NOT LIKE '021-%' AND D.Expense_Account NOT LIKE '030-%' AND D.Expense_Account NOT LIKE '031-%' AND D.Expense_Account NOT LIKE '052-%' AND D.Expense_Account NOT LIKE '053-%' AND D.Expense_Account NOT LIKE '800-%' AND I.Accounting_Date >= CONVERT( '2002-01-01', SQL_DATE )");
			// for getting the list of all the gl reference numbers
			// excludes the listed GL accounts and journals and gets only the entries for 2002 or later
			stRefNumbers = oDB.prepareStatement("SELECT DISTINCT Reference_1 FROM CURRENT_GLT_TRANSACTION WHERE Reference_1<>'' AND Reference_1 IS NOT NULL AND Accounting_Date>=CONVERT('2002-01-01',SQL_DATE) AND Account NOT LIKE '017-%' AND Account NOT LIKE '018-%' AND Account NOT LIKE '021-%' AND Account NOT LIKE '030-%' AND Account NOT LIKE '031-%' AND Account NOT LIKE '052-%' AND Account NOT LIKE '053-%' AND Account NOT LIKE '800-%' AND Journal<>11 AND Journal<>12 AND Journal<>20 AND Journal<>40 AND Journal<>50 AND Journal<>51 AND Journal<>52 AND Journal<>80 AND Journal<>82 AND Journal<>84 AND Journal<>97 AND Journal<>98");
			// expense account to track for changes
			// careful with the order by, the query results must have Vendor in position #1 and Invoice in position #2
			stDistributionRe = oDB.prepareStatement("SELECT DISTINCT Vendor, Invoice, Expense_Account FROM MASTER_APM_DISTRIBUTION ORDER BY Vendor, Invoice");
		}
		catch (Exception e) {
			bSuccessful = false;
			oLogger.log(Level.WARNING, "Cannot prepare SQL statements", e);
		}
		return (bSuccessful);
	}
	
	/**
	 * Removes entries from the given list of VI Pair.<p>
	 * 
	 * @param rgsList - list to alter
	 * @param sBarCode - barcode to find and then remove from the list
	 */
	private void removeFromList(ArrayList<String[]> rgsList, String sBarCode) {
		// Removes only the first matching entry; if the same barcode was passed in twice, the
		// other copy stays in the list and is treated as unknown.
		int i;

		for (i = 0; i < rgsList.size(); i++) {
			// Entry [0] is trimmed before comparing because the values it is compared with are
			// trimmed database values.
			if (rgsList.get(i)[0].trim().equals(sBarCode)) {
				// found it
				rgsList.remove(i);
				break;
			}
		}
	}

	/**
	 * Multiples the given list of barcodes with the list from timberline.  If 
	 * timberline has an entry for the given barcode, the timberline entry is 
	 * added to a list and the barcode is removed from the given list.  The 
	 * remaining given list contains all the barcodes not known to timberline.<p>
	 * 
	 * @param al3FoundVIList - VI Pairs found by the method: [0]=vendor [1]=invoice [2]=barcode
	 * @param alB2BarCodes - On entry, list of barcodes to retrieve about from Timberline. On return, unknown barcodes.
	 */
	public void getList(ArrayList<String[]> al3FoundVIList, ArrayList<String[]> alB2BarCodes) {
		String sTempBarcode[];
		ArrayList<String[]> alb2TempBarcodes;
		ArrayList<String> alVITempPairs;
		ArrayList<String[]> alVIParams;
		int i, k;
		int iStartIdx, iEndIdx;
		int iParam;
		boolean bFirstBarCode;
		String sQuery;
		String sTempVIPair[];

		try {
			alb2TempBarcodes = new ArrayList();
			alVITempPairs = new ArrayList();
			oLogger.info("Timberline Getting VIList");
			// build up list of barcodes from the given b2 pairs
			// also build up a list of VI pairs from the given b2 pairs that have tildes embedded
			for (i = 0; i < alB2BarCodes.size(); i++) {
				sTempBarcode = alB2BarCodes.get(i);
				// Tilde entries stay in this working copy too; they are removed only if the
				// vendor/invoice search below finds them.
				alb2TempBarcodes.add(alB2BarCodes.get(i)); // note: building list of invalid barcodes
				// Tilde entries are also visited by the barcode pass, but they fail the numeric
				// check there and are logged as skipped.
				if (sTempBarcode[0].contains("~")) {
					// destination was an lflink barcode
					// append to list of vi pairs to search with as opposed to barcodes
					alVITempPairs.add(alB2BarCodes.get(i)[0]);
				}
			}
			oLogger.fine("Searching by barcode numbers");
			iStartIdx = 0;
			while (iStartIdx < alB2BarCodes.size()) {
				// get the startidx and endidx for this page of barcodes
				iEndIdx = iStartIdx + 300;
				if (iEndIdx > alB2BarCodes.size()) {
					iEndIdx = alB2BarCodes.size();
				}
				// build up the barcode list
				bFirstBarCode = true;
				sQuery = "";
				for (k = iStartIdx; k < iEndIdx; k++) {
					try {
						// Only entries that parse as a long are put into the SQL text, inside
						// quotes. Non-numeric entries, including tilde pairs, are never sent in
						// this pass.
						Long.parseLong(alB2BarCodes.get(k)[0]);
						if (bFirstBarCode) {
							bFirstBarCode = false;
							sQuery += "Bar_Code='" + alB2BarCodes.get(k)[0] + "'";
						}
						else {
							sQuery += " OR Bar_Code='" + alB2BarCodes.get(k)[0] + "'";
						}
					}
					catch (Exception eException) {
						// destination was not a valid barcode
						oLogger.info("Skipping invalid barcode [" + alB2BarCodes.get(k)[0]+ "]");
					}
				}
				// send the barcodes up to the mdb
				if (sQuery.equals("") == false) {
					oLogger.finer("Executing query startidx-[" + iStartIdx + "] endidx-[" + iEndIdx + "]");
					st = oDB.prepareStatement("SELECT DISTINCT Bar_Code, Vendor, Invoice FROM MASTER_APM_INVOICE WHERE " + sQuery);
					st.executeQuery();
					oLogger.finer("Query complete");
					oLogger.finer("Processing results");
					// read and process the returned records
					oResult = st.getResultSet();
					while (oResult.next()) {
						sTempVIPair = new String[3];
						sTempVIPair[2] = oResult.getString(1).trim(); // barcode
						sTempVIPair[0]  = oResult.getString(2).trim(); // vendor
						sTempVIPair[1]  = oResult.getString(3).trim(); // invoice
						al3FoundVIList.add(sTempVIPair);
						removeFromList(alb2TempBarcodes, sTempVIPair[2]); // remove the barcode, left over barcodes in this list are bad
					}
					oLogger.finer("Finished processing results");
					st.close();
				}
				// update the index for the next page
				iStartIdx = iEndIdx;
			} // end barcode search
			oLogger.fine("Finished searching by barcode numbers");
			// now search the mdb by VI pair for all the existing barcodes in the import file
			// that have embedded tilde characters
			oLogger.fine("Searching by vendor/invoice pairs [lflink]");
			iStartIdx = 0;
			while (iStartIdx < alVITempPairs.size()) {
				// get the startidx and endidx for this page of VI pairs
				iEndIdx = iStartIdx + 300;
				if (iEndIdx > alVITempPairs.size()) {
					iEndIdx = alVITempPairs.size();
				}
				// build up the vi pair list
				bFirstBarCode = true;
				sQuery = "";
				alVIParams = new ArrayList<String[]>();
				for (k = iStartIdx; k < iEndIdx; k++) {
					// append the vi pair to the query
					try {
						// An entry with no second part after splitting throws an index error
						// before anything is added, so alVIParams and the "?" placeholders stay
						// matched one for one. Parts after the second are ignored.
						sTempVIPair = alVITempPairs.get(k).split("~");
						alVIParams.add(new String[]{sTempVIPair[0], sTempVIPair[1]});
						if (bFirstBarCode) {
							bFirstBarCode = false;
							sQuery += "(Vendor=? AND Invoice=?)";
						}
						else {
							sQuery += " OR (Vendor=? AND Invoice=?)";
						}
					}
					catch (Exception eException) {
						// destination was not a valid vi pair
						oLogger.info("Skipping invalid VI Pair [" + alVITempPairs.get(k));
					}
				}
				// send the vi pairs up to the mdb
				if (sQuery.equals("") == false) {
					oLogger.finer("Executing query startidx-[" + iStartIdx + "] endidx-[" + iEndIdx + "]");
					st = oDB.prepareStatement("SELECT DISTINCT Vendor, Invoice FROM MASTER_APM_INVOICE WHERE " + sQuery);
					// bind the vendor and invoice of each pair in query order
					iParam = 1;
					for (String[] sParam : alVIParams) {
						st.setString(iParam++, sParam[0]);
						st.setString(iParam++, sParam[1]);
					}
					st.executeQuery();
					oLogger.finer("Query complete");
					oLogger.finer("Processing results");
					// read and process the returned records
					oResult = st.getResultSet();
					while (oResult.next()) {						
						sTempVIPair = new String[3];
						sTempVIPair[0] = oResult.getString(1).trim(); // vendor
						sTempVIPair[1] = oResult.getString(2).trim(); // invoice
						// The key is rebuilt as vendor~invoice from trimmed columns, so removal
						// only matches input written exactly that way. "V1~I9" matches, but "V1
						// ~I9" and "V1~I9~x" do not.
						sTempVIPair[2] = sTempVIPair[0] + "~" + sTempVIPair[1]; // barcode generated from the vi pair
						al3FoundVIList.add(sTempVIPair);
						removeFromList(alb2TempBarcodes, sTempVIPair[2]); // remove the barcode, left over barcodes in this list are bad
					}
					oLogger.finer("Finished processing results");
					st.close();
				}
				// update the index for the next page
				iStartIdx = iEndIdx;
			} // end vi pair search
			oLogger.fine("Finished searching by vendor/invoice pairs [lflink]");
			// copy the left over barcodes back into the given list
			// the left over barcodes are invalid barcodes
			alB2BarCodes.clear();
			for (i = 0; i < alb2TempBarcodes.size(); i++) {
				alB2BarCodes.add(alb2TempBarcodes.get(i));
			}
			oLogger.info("ok (got " + al3FoundVIList.size() + " invoices)");
		}
		catch (Exception e) {
			oLogger.log(Level.WARNING, "Timberline get VIList Error", e);
		}
		return;		
	}

	/**
	 * If no information is available for the given: vendor, invoice then a 
	 * record is returned with the barcode and vendor and invoice set.
	 * 
	 * @param sVendor
	 * @param sInvoice
	 * @param sBarCode
	 */
	public Replica getInfo(String sVendor, String sInvoice, String sBarCode) {
		String sData; // variable data to report
		String[] sParts; // split data
		boolean bT, bI, bD; // booleans to determine if the given barcode was missing in timberline
		
		// note: The replica must be valid after returning from this method for the reporting to work
		// so this code has to reset all the internal values.
		try {
			// assume nothing was found in timberline
			bT = bI = bD = true;
			// clear the replica variable
			oReplica.clear();
			rgsCompany.clear();
			rgsLocation.clear();
			rgsBase.clear();
			rgsJob.clear();
			rgsCost.clear();
			oLogger.finest("Timberline Querying info for barcode-[" + sBarCode + "] vendor-[" + sVendor + "] invoice-[" + sInvoice+ "]");
			// set the known values
			oReplica.setVendorNumber(sVendor);
			oReplica.setInvoiceNumber(sInvoice);
			oReplica.setBarCode(sBarCode);
			// send the query up to the mdb and process the results
			oLogger.finest("CURRENT_APT_TRANSACTION");
			stTransaction.setString(1, sVendor);
			stTransaction.setString(2, sInvoice);
			stTransaction.executeQuery();
			oResult = stTransaction.getResultSet();
			// Only the earliest transaction row is used, because of the statement's ORDER BY.
			if (oResult.next()) {
				sData = oResult.getString(1);
				if (sData == null) {
					oLogger.fine("Batch Number is blank");
				}
				else {
					oReplica.setBatchNumber(sData.trim());
				}
				sData = oResult.getString(2);
				if (sData == null) {
					oLogger.fine("Timberline Operator is blank");
				}
				else {
					oReplica.setTimberlineOperator(sData.trim());
				}
				sData = oResult.getString(3);
				if (sData == null) {
					oLogger.fine("Date Stamp is blank");
				}
				else {
					sData = sData.trim();
					sParts = sData.split("-");
					// Turns yyyy-MM-dd into MM/dd/yyyy; for example, "2008-03-15" becomes
					// "03/15/2008". A value with fewer than three parts throws, and the generic
					// catch returns the replica with the later fields unset.
					oReplica.setDateStamp(sParts[1] + "/" + sParts[2] + "/" + sParts[0]); // yyyy-MM-dd
				}
				bT = false;
			}
			oResult.close();
			oLogger.finest("MASTER_APM_VENDOR / MASTER_APM_INVOICE");
			stInvoice.setString(1, sVendor);
			stInvoice.setString(2, sInvoice);
			stInvoice.executeQuery();
			oResult = stInvoice.getResultSet();
			if (oResult.next()) {
				// Void is "N" only when an invoice row exists; with no invoice row it is "Y", even
				// if transaction or distribution rows exist.
				oReplica.setVoid("N");
                sData = oResult.getString(1);
                if (sData == null) {
                	oLogger.fine("Vendor Name is blank");
                }
                else {
                	oReplica.setVendorName(sData.trim());
                }
                sData = oResult.getString(2);
                if (sData == null) {
                	oLogger.fine("Invoice Amount is blank");
                }
                else {
                	oReplica.setInvAmount(sData.trim());
                }
                sData = oResult.getString(3);
                if (sData == null) {
                	oLogger.fine("Invoice Date is blank");
                }
                else {
                	sData = sData.trim();
                   	sParts = sData.split("-");
                   	oReplica.setInvoiceDate(sParts[1] + "/" + sParts[2] + "/" + sParts[0]); // yyyy-MM-dd
                }
                sData = oResult.getString(4);
                if (sData == null) {
                	oLogger.fine("Accounting Date is blank");
                }
                else {
                	sData = sData.trim();
                   	sParts = sData.split("-");
                   	oReplica.setAcctDate(sParts[1] + "/" + sParts[2] + "/" + sParts[0]); // yyyy-MM-dd
                }
				bI = false;
			}
			// no invoice record, the replica is marked as void
			else {
				oReplica.setVoid("Y");
			}
			oResult.close();
			oLogger.finest("MASTER_APM_DIST");
			stPayment.setString(1, sVendor);
			stPayment.setString(2, sInvoice);
			stPayment.executeQuery();
			oResult = stPayment.getResultSet();
			// Only the first check row is used, so an invoice paid by several checks reports just
			// one of them.
			if (oResult.next()) {
                sData = oResult.getString(1);
                if (sData == null) {
                	oLogger.fine("Check Number is blank");
                }
                else {
                    oReplica.setCheckNumber(sData.trim());
                }
			}
			oResult.close();
			oLogger.finest("MASTER_APM_DISTRIBUTION");
			stDistribution.setString(1, sVendor);
			stDistribution.setString(2, sInvoice);
			stDistribution.executeQuery();
			oResult = stDistribution.getResultSet();
			if (oResult.next()) {
				do {
	                sData = oResult.getString(1);
	                if (sData == null) {
	                	oLogger.fine("Company/Location/Base is blank");
	                }
	                else {
	                	sData = sData.trim();
	                	// window-51-18
                		sParts = sData.split("-");
                		// Accounts with fewer than four parts are skipped. For "window-51-061-18",
                		// company is "window", location is "window061" (parts 0 and 2 joined with
                		// no dash), and base is "18".
                		if (sParts.length >= 4) {
		                	if (rgsCompany.contains(sParts[0]) == false) {
		                		rgsCompany.add(sParts[0]); 
		                	}
		                	if (rgsLocation.contains(sParts[0] + sParts[2]) == false) {
		                		rgsLocation.add(sParts[0] + sParts[2]); 
		                	}
		                	if (rgsBase.contains(sParts[3]) == false) {
		                		rgsBase.add(sParts[3]);
		                	}
                        }
	                }
	                sData = oResult.getString(2);
	                if (sData == null) {
	                	oLogger.fine("Job Number is blank");
	                }
	                else {
	                	sData = sData.trim();
	                	if (sData.equals("") == false) {
	                		// W-08-040
	                		sParts = sData.split("-");
	                		if (sParts.length >= 3) {
			                	// The dashes are dropped; "W-08-040" is stored as "W08040". Values
			                	// with fewer than three parts are ignored.
			                	if (rgsJob.contains(sParts[0] + sParts[1] + sParts[2]) == false) {
			                		rgsJob.add(sParts[0] + sParts[1] + sParts[2]); 
			                	}
	                		}
	                	}
	                }
	                sData = oResult.getString(3);
	                if (sData == null) {
	                	oLogger.fine("Cost Number is blank");
	                }
	                else {
	                	sData = sData.trim();
	                	if (sData.equals("") == false) {
	                		// W-08-040-960
	                		sParts = sData.split("-");
	                		if (sParts.length >= 4) {
			                	// "W-08-040-960" is stored as "W08040960". Values with fewer than
			                	// four parts are ignored.
			                	if (rgsCost.contains(sParts[0] + sParts[1] + sParts[2] + sParts[3]) == false) {
			                		rgsCost.add(sParts[0] + sParts[1] + sParts[2] + sParts[3]); 
			                	}
	                		}
	                	}
	                }
				} while (oResult.next());
				bD = false;
			}
			oResult.close();
			// put the company string together
			sSeparator.reset();
			sBuf.delete(0, sBuf.length());
			for (String sValue: rgsCompany) {
				sBuf.append(sSeparator).append(sValue);
			}
			oReplica.setGLCompany(sBuf.toString()); // window, rental
			// put the location string together
			sSeparator.reset();
			sBuf.delete(0, sBuf.length());
			for (String sValue: rgsLocation) {
				sBuf.append(sSeparator).append(sValue);
			}
			oReplica.setGLLocation(sBuf.toString()); // window-51, rental-01
			// put the base string together
			sSeparator.reset();
			sBuf.delete(0, sBuf.length());
			for (String sValue: rgsBase) {
				sBuf.append(sSeparator).append(sValue);
			}
			oReplica.setGLBase(sBuf.toString());
			// put the job number string together
			if (rgsJob.size() > 0) {
				sSeparator.reset();
				sBuf.delete(0, sBuf.length());
				for (String sValue: rgsJob) {
					sBuf.append(sSeparator).append(sValue);
				}
				oReplica.setJobNumber(sBuf.toString());
			}
			// put the cost code string together
			if (rgsCost.size() > 0) {
				sSeparator.reset();
				sBuf.delete(0, sBuf.length());
				for (String sValue: rgsCost) {
					sBuf.append(sSeparator).append(sValue);
				}
				oReplica.setCostCode(sBuf.toString());
			}
			// check for records
			if (bT && bI && bD) {
				oLogger.fine("Unknown barcode in Timberline vendor-[" + sVendor + "] invoice-[" + sInvoice + "] barcode-[" + sBarCode + "]");
			}
			else {
				if (bT) {
					oLogger.fine("Missing Transaction Record barcode-[" + sBarCode + "]");
				}
				if (bI) {
					oLogger.fine("Missing Vendor/Invoice Record barcode-[" + sBarCode + "]");
				}
				if (bD) {
					oLogger.fine("Missing Distribution Record barcode-[" + sBarCode + "]");
				}
			}
			oLogger.finest("Timberline Finished querying info for barcode-[" + sBarCode + "] vendor-[" + sVendor + "] invoice-[" + sInvoice+ "]");
		}
		catch (SQLException e) {
			oLogger.info("Missing info for barcode-[" + sBarCode + "] vendor-[" + sVendor + "] invoice-[" + sInvoice + "]");
			oLogger.log(Level.WARNING, "SQL error", e);
		}
		catch (Exception e) {
			oLogger.log(Level.WARNING, "Timberline get VIInfo Error", e);
		}
		return(oReplica);		
	}

	/**
	 * Returns a list of all the checks paid out of Timberline.<p>
	 * 
	 * @return - map of checks keyed by vendor~invoice: [0]=vendor [1]=invoice [2]=checknumber
	 */
	public Map<String, String[]> getCheckList(Map<String, String[]> hmCheckList) {
		String[] sLine;
		
		try {
			oLogger.info("Timberline getting Check List");
			stCheck.executeQuery();
			oResult = stCheck.getResultSet();
			while (oResult.next()) {
			   	sLine = new String[3]; // vendor, invoice number, check number
			   	sLine[0] = oResult.getString(1).trim();
			   	sLine[1] = oResult.getString(2).trim();
			   	sLine[2] = oResult.getString(3).trim();
			   	hmCheckList.put(sLine[0] + "~" + sLine[1], sLine);
			}
		}
		catch (Exception e) {
			oLogger.log(Level.WARNING, "Timberline get Check List Error", e);
		}
		return(hmCheckList);		
	}

	/**
	 * Get the list of references numbers used by timberline.<p>
	 * 
	 * @return list of reference numbers
	 */
	public ArrayList<String> getRefNumbers() {
        String sLine;
        ArrayList<String> rgsReferenceNumbers;
        
        try {
        	rgsReferenceNumbers = new ArrayList();
        	oLogger.info("Timberline getting Reference Numbers");
        	stRefNumbers.executeQuery();
        	oResult = stRefNumbers.getResultSet();
        	while (oResult.next()) {
        		sLine = oResult.getString(1).trim();
        		// References containing "Edit Name" are left out of the result.
        		if (sLine.contains("Edit Name") == false) {
        			// skip the edit name references
        			rgsReferenceNumbers.add(sLine);
        		}
        	}
        	oLogger.info("ok (got " + rgsReferenceNumbers.size() + ")");
        }
        catch (Exception e) {
        	// On error, the partly filled list is dropped and the shared empty list is returned.
        	rgsReferenceNumbers = EMPTY_STRING_LIST;
			oLogger.log(Level.WARNING, "Error getting Timberline Reference Numbers", e);
        }
    	return(rgsReferenceNumbers);
	}

	/**
	 * Get the name of user that is currently working on the given vi pair.<p>
	 * 
	 * @param sVendor - vendor number
	 * @param sInvoice - invoice number
	 * @return - opertator name
	 */
	public String getOperator(String sVendor, String sInvoice) {
		String sOperator;
				
		try {
			// Returns "" when no row matches and "N/A" on error, so callers can tell these two
			// cases apart.
			sOperator = "";
			oLogger.finest("Timberline getting operator vendor-[" + sVendor + "] invoice-[" + sInvoice + "]");
			stOperator.setString(1, sVendor);
			stOperator.setString(2, sInvoice);
			stOperator.executeQuery();
			oResult = stOperator.getResultSet();
			// Takes only the first row, which is the earliest entry under the statement's ORDER
			// BY.
			while (oResult.next()) {
			   	sOperator = oResult.getString(1).trim();
			   	break;
			}
			oLogger.finest("Timberline getting operator got-[" + sOperator + "]");
		}
		catch (Exception e) {
			sOperator = "N/A";
			oLogger.log(Level.WARNING, "Error getting Operator name from Timberline", e);
		}
		return(sOperator);
	}

	/**
	 * Get the list of valid vi pairs from Timberline.<p>
	 * 
	 * @return - list of VI Pair
	 */
	public ArrayList<String[]> getListAll() {
		ArrayList<String[]> alVIList;
		
		try {
			alVIList = new ArrayList();
			oLogger.info("Timberline Getting All VIList");
			stVIList.executeQuery();
			oResult = stVIList.getResultSet();
			while (oResult.next()) {
				alVIList.add(new String[]{
						oResult.getString(1).trim(), // vendor
						oResult.getString(2).trim(), // invoice number
						oResult.getString(3).trim() // vendor name
						});				
			}
			oLogger.info("ok (got " + alVIList.size() + ")");
		}
		catch (Exception e) {
			// On error, a new empty list is returned and any rows already read are dropped.
			alVIList = new ArrayList();
			oLogger.log(Level.WARNING, "Error getting all VIList from Timberline", e);
		}
		return(alVIList);		
	}

	/**
	 * Update the given list of gl entries.<p>
	 * Note: an invoice whose gl detail spans more than one company is appended
	 * to the given list.
	 * The query must return ordered rows - vendor, invoice, anything else
	 * <br>
	 * @param iLimit limit list to this number of entries (0 for no limit)
	 * @param alList already filled list of vi pairs and timberline information
	 */
	public ArrayList<String[]> getGLList(int iLimit, ArrayList<String[]> alList) {
	    String[] sArray;
        String sVendor, sInvoice, sPreviousVendor, sPreviousInvoice;
        boolean bRow; // false once past the last row

	    try {
	        // initilize the change tracking variables
	        sPreviousVendor = "";
	        sPreviousInvoice = "";
        	rgsCompany.clear();
        	rgsLocation.clear();
        	rgsBase.clear();
        	oLogger.info("Getting updated expense accounts for reindexing");
        	stDistributionRe.executeQuery();
        	oResult = stDistributionRe.getResultSet();
        	bRow = oResult.next();
        	if (bRow) {
            	do {
            		// get the information from the timberline ap distribution table; past the
            		// last row the pair is blank, so the last group is closed like the others
            		sVendor = bRow ? oResult.getString(1).trim() : "";
            		// The first row sets the previous pair, so the first row never counts as a
            		// change of group.
            		if (sPreviousVendor.equals("")) {
            		    sPreviousVendor = sVendor;
            	    }
            		sInvoice = bRow ? oResult.getString(2).trim() : "";
            		if (sPreviousInvoice.equals("")) {
            		    sPreviousInvoice = sInvoice;
            	    }
            		if (sPreviousVendor.equals(sVendor) == false
            	    || sPreviousInvoice.equals(sInvoice) == false) {
            			// only invoices spread over more than one company are reported
            			if (rgsCompany.size() > 1) {
            				sArray = new String[5];
            				sArray[0] = sPreviousVendor; // vendor
            				sArray[1] = sPreviousInvoice; // invoice number
            				sSeparator.reset();
            				sBuf.delete(0, sBuf.length());
            				for (String sValue: rgsCompany) {
            					sBuf.append(sSeparator).append(sValue);
            				}
            				sArray[2] = sBuf.toString(); // gl companies: window, rental
            				sSeparator.reset();
            				sBuf.delete(0, sBuf.length());
            				for (String sValue: rgsLocation) {
            					sBuf.append(sSeparator).append(sValue);
            				}
            				sArray[3] = sBuf.toString(); // gl locations: window-51, rental-01
            				sSeparator.reset();
            				sBuf.delete(0, sBuf.length());
            				for (String sValue: rgsBase) {
            					sBuf.append(sSeparator).append(sValue);
            				}
            				sArray[4] = sBuf.toString(); // gl map codes
            				alList.add(sArray);
            		        oLogger.finest("Found entry vendor-[" + sPreviousVendor + "] invoice-[" + sPreviousInvoice + "]");
            			}
            			sPreviousVendor = sVendor;
            			sPreviousInvoice = sInvoice;
        	        	rgsCompany.clear();
        	        	rgsLocation.clear();
        	        	rgsBase.clear();
                        // abort if list full
                        if (iLimit != 0 && alList.size() >= iLimit) {
                            break;
                        }
            		}
            		if (bRow == false) {
            			break;
            		}
            		// Rows with a null account or fewer than four parts add nothing to the group.
            		// Location joins parts 0 and 2 with no dash, the same way as in getInfo.
            		sArray = Objects.toString(oResult.getString(3), "").trim().split("-"); // account string like window-51-061-18-window
            		if (sArray.length >= 4) {
                    	if (rgsCompany.contains(sArray[0]) == false) {
                    		rgsCompany.add(sArray[0]); 
                    	}
    	            	if (rgsLocation.contains(sArray[0] + sArray[2]) == false) {
    	            		rgsLocation.add(sArray[0] + sArray[2]); 
    	            	}
    	            	if (rgsBase.contains(sArray[3]) == false) {
    	            		rgsBase.add(sArray[3]);
    	            	}
                    }
            		bRow = oResult.next();
            	} while (true);
        	}
        	else {
        		oLogger.finest("None");	
        	}
        	oResult.close();
        	oLogger.info("ok (got " + alList.size() + " gl entries)");
        }
        catch (SQLException e) {
        	oLogger.log(Level.WARNING, "SQL error", e);
        }
		catch (Exception e) {
        	oLogger.log(Level.WARNING, "Timberline get Expense Accounts Reindex", e);
		}
		return(alList);
	}
}
