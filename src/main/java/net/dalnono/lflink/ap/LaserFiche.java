/*
 * Reads and updates the current AP table and the journal-entries table in a LaserFiche database
 * through statements prepared once per connection. connect resolves both table names and then
 * prepares every statement with those names built into the SQL. The readers and updaters therefore
 * work only between a successful connect and disconnect. Readers run a query, collect trimmed
 * values into a list or into a map keyed "vendor~invoice", and return an empty result on any
 * error. Updaters bind fields from a Replica, add affected rows to iUpdated and report whether any
 * row changed.
 */
package net.dalnono.lflink.ap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

public class LaserFiche extends net.dalnono.lflink.common.LaserFiche {
	private ResultSet oResult;
	/**
	 * Running total of rows changed by all three update methods since the last disconnect.
	 */
	private int iUpdated=0;
	/**
	 * Shared by all instances and returned by the list readers whenever they fail.
	 */
	private static final ArrayList<String> EMPTY_STRING_LIST = new ArrayList<String>();
	private static final ArrayList<String[]> EMPTY_RECORD_LIST = new ArrayList<String[]>();
	/**
	 * Empty means no current table; each reader and updater checks it and fails before using its
	 * statement.
	 */
	private String sTableCurr="";
	private String sTableSJCurr;
	private PreparedStatement stEmptyBarcodes;
	private PreparedStatement stEmptyCheckList;
	private PreparedStatement stRefNumbers;
	private PreparedStatement stVIList;
	private PreparedStatement stUpdate;
	private PreparedStatement stUpdateCheck;
	private PreparedStatement stUpdateGL;


	@Override
	public boolean connect(String sDSN,String sUser,String sPass){
		// The base connect's result is not checked here; the return value depends only on whether
		// the statements can be prepared.
		super.connect(sDSN,sUser,sPass);

		// Table names must be resolved before loadStatements, because they are pasted into the SQL
		// text when it is prepared.
		sTableCurr = getCurrentTable("AP");
		sTableSJCurr = getCurrentTable("Journal Entries");

		return loadStatements();
	}

	@Override
	public boolean disconnect(){
		super.disconnect();
		// Clearing the table name makes later calls fail their current-table check until connect
		// runs again.
		iUpdated=0;
		sTableCurr = "";
		sTableSJCurr = "";
		return true;
	}

	private boolean loadStatements(){
		try {
			// Matches AP rows that have a barcode but any index field blank or null. The three GL
			// fields also count as empty when they are '0'. Rows come ordered by creator, then
			// barcode.
			this.stEmptyBarcodes = oDB.prepareStatement(
				"SELECT DISTINCT T.Bar_Code, C.Creator "+
				"FROM Toc C, "+sTableCurr+" T "+
				"WHERE T.TocID=C.TocID AND "+
				"Bar_Code<>'' AND Bar_Code IS NOT NULL AND "+
				"(Vendor_Name='' OR Vendor_Name IS NULL OR "+
				"Vendor_Number='' OR Vendor_Number IS NULL OR "+
				"Invoice_Number='' OR Invoice_Number IS NULL OR "+
				"Inv_Amount='' OR Inv_Amount IS NULL OR "+
				"Invoice_Date='' OR Invoice_Date IS NULL OR "+
				"Acct_Date='' OR Acct_Date IS NULL OR "+
				"GL_Company='' OR GL_Company IS NULL OR GL_Company='0' OR "+
				"GL_Location='' OR GL_Location IS NULL OR GL_Location='0' OR "+
				"GL_Base='' OR GL_Base IS NULL OR GL_Base='0' OR "+
				"Check_Number='' OR Check_Number IS NULL OR "+
				"Job_Number='' OR Job_Number IS NULL OR "+
				"Cost_Code='' OR Cost_Code IS NULL OR "+
				"Void='' OR Void IS NULL OR "+
				"Batch_Number='' OR Batch_Number IS NULL OR "+
				"Date_Stamp='' OR Date_Stamp IS NULL OR "+
				"Timberline_Operator='' OR Timberline_Operator IS NULL) ORDER BY C.Creator, T.Bar_Code"
			);			
			// Vendor and invoice pairs whose check number is the literal '0'.
			this.stEmptyCheckList = oDB.prepareStatement(
				"SELECT DISTINCT Vendor_Number, Invoice_Number FROM "+sTableCurr+" "+
				"WHERE Check_Number='0'"
			);
			// Parameters 1 to 16 follow the SET order and 17 is the barcode, matching the
			// setObject calls in update.
			this.stUpdate = oDB.prepareStatement(
				"UPDATE "+sTableCurr+" "+
				"SET "+
				"Vendor_Name=?, "+
				"Vendor_Number=?, "+
				"Invoice_Number=?, "+
				"Inv_Amount=?, "+
				"Invoice_Date=?, "+
				"Acct_Date=?, "+
				"GL_Company=?, "+
				"GL_Location=?, "+
				"GL_Base=?, "+
				"Check_Number=?, "+
				"Job_Number=?, "+
				"Cost_Code=?, "+
				"Void=?, "+
				"Batch_Number=?, "+
				"Date_Stamp=?, "+
				"Timberline_Operator=? "+
				"WHERE Bar_Code=?"
			);
			// Changes every AP row for a vendor and invoice pair, not a single barcode.
			this.stUpdateCheck = oDB.prepareStatement(
				"UPDATE "+sTableCurr+" "+
				"SET "+
				"Check_Number=? "+
				"WHERE Vendor_Number=? AND Invoice_Number=?"
			);
			// Like stUpdateCheck, this matches on vendor and invoice, so one call can change
			// several rows.
			this.stUpdateGL = oDB.prepareStatement(
				"UPDATE "+sTableCurr+" "+
				"SET "+
				"GL_Company=?, "+
				"GL_Location=?, "+
				"GL_Base=? "+
				"WHERE Vendor_Number=? AND Invoice_Number=?"
			);
			// The only statement that reads the journal-entries table rather than the AP table.
			this.stRefNumbers = oDB.prepareStatement(
				"SELECT Ref_1 FROM "+sTableSJCurr+" WHERE Ref_1<>'' AND Ref_1 IS NOT NULL"
			);
			this.stVIList = oDB.prepareStatement(
				"SELECT Vendor_Number, Invoice_Number FROM "+sTableCurr+" "+
				"WHERE Bar_Code<>'' AND Vendor_Number<>'' AND Invoice_Number<>''"
			);

			return true;
		}catch(Exception e){
			oLogger.log(Level.WARNING, "Cannot prepare SQL statements", e);
			return false;
		}
	}

	public ArrayList<String[]> getEmptyBarcodes(int iLimit){
		try {
			int iCount=0;
			String sCreator="";
			ArrayList<String[]> arrReturn = new ArrayList<String[]>();

			oLogger.info("LaserFiche getting empty barcodes");

			if(sTableCurr.equals("")){
				throw new Exception("current table is invalid");
			}

			this.stEmptyBarcodes.executeQuery();

			oResult = this.stEmptyBarcodes.getResultSet();

			while(oResult.next()){ 
				String sBarcodeCurr = oResult.getString(1).trim();				
				// Creator may be null in the database; it becomes an empty string.
				sCreator = Objects.toString(oResult.getString(2), "").trim();
				arrReturn.add(new String[]{sBarcodeCurr,sCreator});
				oLogger.finest("found ["+sBarcodeCurr+"]");

				iCount++;	

				// A limit of 0 or below returns every row; with iLimit 5 the loop stops right
				// after the fifth row.
				if(iLimit > 0 && iCount>=iLimit){
					break;
				}
			}

			oResult.close();

			oLogger.info("ok (got "+arrReturn.size()+")");
			return arrReturn;
		}catch(Exception e){
			oLogger.log(Level.WARNING, "LaserFiche getting empty barcodes error", e);
			return EMPTY_RECORD_LIST;
		}

	}

	public Map<String,Integer> getCheckList(int iLimit){
		try {
			int iCount=0;
			Map<String,Integer> arrReturn = new HashMap<String,Integer>();

			oLogger.info("LaserFiche getting Check List");

			if(sTableCurr.equals("")){
				throw new Exception("current table is invalid");
			}

			// 0 becomes a cap of one million rows. A negative limit stops after the first row,
			// since the count 1 already meets it.
			if(iLimit==0){
				iLimit=1000000;
			}

			this.stEmptyCheckList.executeQuery();

			oResult = this.stEmptyCheckList.getResultSet();

			while(oResult.next()){ 
				String sVendor = oResult.getString(1).trim();				
				String sInvoice = oResult.getString(2).trim();
				// The key joins vendor and invoice with '~', so vendor 100 and invoice A7 give
				// "100~A7", each mapped to 1.
				arrReturn.put(sVendor+"~"+sInvoice,1);
	
				if(++iCount>=iLimit){
					break;
				}
			}

			oResult.close();

			oLogger.info("ok (got "+arrReturn.size()+")");
			return arrReturn;
		}catch(Exception e){
			oLogger.log(Level.WARNING, "LaserFiche getting Check List error", e);
			return new HashMap<String,Integer>();
		}

	}

	public ArrayList<String> getRefNumbers(){
		try {
			ArrayList<String> arrRefs = new ArrayList<String>();

			oLogger.info("LaserFiche getting Reference Numbers");

			if(sTableCurr.equals("")){
				throw new Exception("current table is invalid");
			}

			this.stRefNumbers.executeQuery();

			oResult = this.stRefNumbers.getResultSet();

			while(oResult.next()){ 
				// Values are trimmed and lowercased so callers can compare them without regard to
				// case or padding.
				arrRefs.add(oResult.getString(1).trim().toLowerCase());
			}

			oResult.close();
	
			oLogger.info("ok (got "+arrRefs.size()+")");
			return arrRefs;
		}catch(Exception e){
			oLogger.log(Level.WARNING, "Error getting LaserFiche Reference Numbers", e);
		}

		return EMPTY_STRING_LIST;
	}

	public Map<String,Boolean> getVIList(){
		try {
			Map<String,Boolean> arrReturn = new HashMap<String,Boolean>();

			oLogger.info("LaserFiche getting Vendor/Invoice List");

			if(sTableCurr.equals("")){
				throw new Exception("current table is invalid");
			}

			this.stVIList.executeQuery();

			oResult = this.stVIList.getResultSet();

			while(oResult.next()){ 
				// Uses the same vendor~invoice key form as getCheckList, and repeated pairs
				// collapse into one entry.
				arrReturn.put(oResult.getString(1).trim()+"~"+oResult.getString(2).trim(),true);
			}

			oResult.close();
	
			oLogger.info("ok (got "+arrReturn.size()+")");
			return arrReturn;
		}catch(Exception e){
			oLogger.log(Level.WARNING, "LaserFiche Error getting VI list", e);
		}

		return new HashMap<String,Boolean>();
	}

	public boolean update(Replica oRow){
		try {
			int iRows=0;
	
			if(sTableCurr.equals("")){
				throw new Exception("current table is invalid");
			}

			stUpdate.setObject(1,oRow.getVendorName(),Types.VARCHAR);
			stUpdate.setObject(2,oRow.getVendorNumber(),Types.VARCHAR);
			stUpdate.setObject(3,oRow.getInvoiceNumber(),Types.VARCHAR);
			stUpdate.setObject(4,oRow.getInvAmount(),Types.VARCHAR);
			stUpdate.setObject(5,oRow.getInvoiceDate(),Types.VARCHAR);
			stUpdate.setObject(6,oRow.getAcctDate(),Types.VARCHAR);
			stUpdate.setObject(7,oRow.getGLCompany(),Types.VARCHAR);
			stUpdate.setObject(8,oRow.getGLLocation(),Types.VARCHAR);
			stUpdate.setObject(9,oRow.getGLBase(),Types.VARCHAR);
			stUpdate.setObject(10,oRow.getCheckNumber(),Types.VARCHAR);
			stUpdate.setObject(11,oRow.getJobNumber(),Types.VARCHAR);
			stUpdate.setObject(12,oRow.getCostCode(),Types.VARCHAR);
			stUpdate.setObject(13,oRow.getVoid(),Types.VARCHAR);
			stUpdate.setObject(14,oRow.getBatchNumber(),Types.VARCHAR);
			stUpdate.setObject(15,oRow.getDateStamp(),Types.VARCHAR);
			stUpdate.setObject(16,oRow.getTimberlineOperator(),Types.VARCHAR);
			stUpdate.setObject(17,oRow.getBarCode(),Types.VARCHAR);

			// Every row with this barcode is updated, and all of them are added to iUpdated.
			iRows=stUpdate.executeUpdate();

			if(iRows > 0){
				iUpdated+=iRows;
				oLogger.finest("Update LaserFiche barcode-["+oRow.getBarCode()+"] [ok]");
				return true;
			}else{
				oLogger.finest("Update LaserFiche barcode-["+oRow.getBarCode()+"] [fail]");
				return false;
			}
		}catch(Exception e){
			// Errors are logged and reported as false, the same as an update that matched no rows.
			oLogger.log(Level.WARNING, "LaserFiche updating LaserFiche barcode error", e);
			return false;
		}
	}

	public boolean updateCheck(Replica oRow){
		try {
			int iRows=0;
	
			if(sTableCurr.equals("")){
				throw new Exception("current table is invalid");
			}

			stUpdateCheck.setObject(1,oRow.getCheckNumber(),Types.VARCHAR);
			stUpdateCheck.setObject(2,oRow.getVendorNumber(),Types.VARCHAR);
			stUpdateCheck.setObject(3,oRow.getInvoiceNumber(),Types.VARCHAR);

			// One call can change several rows, and iUpdated grows by all of them.
			iRows=stUpdateCheck.executeUpdate();

			if(iRows > 0){
				iUpdated+=iRows;
				oLogger.finest("Update LaserFiche vendor-["+oRow.getVendorNumber()+"] invoice-["+oRow.getInvoiceNumber()+"] [ok]");
				return true;
			}else{
				oLogger.finest("Update LaserFiche vendor-["+oRow.getVendorNumber()+"] invoice-["+oRow.getInvoiceNumber()+"] [fail]");
				return false;
			}
		}catch(Exception e){
			oLogger.log(Level.WARNING, "LaserFiche updating LaserFiche check error", e);
			return false;
		}
	}

	public boolean updateGL(Replica oRow){
		try {
			int iRows=0;
	
			if(sTableCurr.equals("")){
				throw new Exception("current table is invalid");
			}

			stUpdateGL.setObject(1,oRow.getGLCompany(),Types.VARCHAR);
			stUpdateGL.setObject(2,oRow.getGLLocation(),Types.VARCHAR);
			stUpdateGL.setObject(3,oRow.getGLBase(),Types.VARCHAR);
			stUpdateGL.setObject(4,oRow.getVendorNumber(),Types.VARCHAR);
			stUpdateGL.setObject(5,oRow.getInvoiceNumber(),Types.VARCHAR);

			// Returns false when no row has this vendor and invoice, which GLReindex treats as a
			// skipped row.
			iRows=stUpdateGL.executeUpdate();

			if(iRows > 0){
				iUpdated+=iRows;
				oLogger.finest("Update LaserFiche vendor-["+oRow.getVendorNumber()+"] invoice-["+oRow.getInvoiceNumber()+"] [ok]");
				return true;
			}else{
				oLogger.finest("Update LaserFiche vendor-["+oRow.getVendorNumber()+"] invoice-["+oRow.getInvoiceNumber()+"] [fail]");
				return false;
			}
		}catch(Exception e){
			oLogger.log(Level.WARNING, "LaserFiche updating LaserFiche GL error", e);
			return false;
		}
	}
}
