/*
 * Looks up vendor and invoice numbers for a list of barcodes in the TLMAP table and reports which
 * barcodes found no match. getList appends each found row to the caller's invoice list. It then
 * rewrites the caller's barcode list in place so that it holds only unmatched or invalid barcodes.
 * The connection oDB and the logger come from the common base class, and statement and oResult are
 * reused for each chunk.
 */
package net.dalnono.lflink.ap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;

public class LFLink extends net.dalnono.lflink.common.LFLink {
	private PreparedStatement statement;
	private ResultSet oResult;

	public void getList(ArrayList<String[]> arrInvoices,ArrayList<String[]> arrBarcodes){
		try {
			// keep track of barcodes without invoices....
			ArrayList<String[]> arrRemoved = new ArrayList<String []>();
			int iStartIdx = 0;
			int iEndIdx = 0;
			int iOracleMaxInClause = 300;

			// barcodes are queried in chunks of 300

			oLogger.info("LFLink Getting VIList");

			for(int i=0;i<arrBarcodes.size();i++){
				arrRemoved.add(arrBarcodes.get(i));
			}

			while(iEndIdx < arrBarcodes.size()){

				iStartIdx = iEndIdx;
				// Chunks of 300: with 650 barcodes the ranges are 0-300, 300-600, then 600-650
				// after the clamp below.
				iEndIdx += iOracleMaxInClause;

				if(iEndIdx > arrBarcodes.size()){
					iEndIdx = arrBarcodes.size();
				}

				boolean bFirst = true;
				String sInClause = "";

				for(int i=iStartIdx;i<iEndIdx;i++){
					try{
						// A barcode goes into the SQL text only if it is at most 10 characters and
						// parses as a long; others are logged, left out of the query and stay in
						// the unmatched list.
						if(arrBarcodes.get(i)[0].length() > 10){
							throw new Exception("invalid barcode length");
						}

						Long.parseLong(arrBarcodes.get(i)[0]);

						if(bFirst){
							bFirst=false;
							sInClause += "BARCODEID="+arrBarcodes.get(i)[0];
						}else{
							sInClause += " OR BARCODEID="+arrBarcodes.get(i)[0];
						}
					}catch(Exception e){
						oLogger.info("Skipping invalid barcode ["+arrBarcodes.get(i)[0]+"]");
					}
				}

				if(sInClause.equals("")){
					// skip if there's no data
					continue;
				}

				oLogger.finer("Executing query startidx-["+iStartIdx+"] endidx-["+iEndIdx+"]");
				statement = oDB.prepareStatement(
					"SELECT BARCODEID, VENDOR, INVOICE "+
					"FROM TLMAP WHERE "+sInClause
				);
				statement.executeQuery();
				oLogger.finer("Query complete");
				oLogger.finer("Processing results");
				oResult = statement.getResultSet();
		
				while(oResult.next()){
					// Result records are laid out as vendor, invoice, barcode, which differs from
					// the column order of the query.
					String arrRecord[] = new String[3];
					arrRecord[2] = oResult.getString(1).trim(); // barcode
					arrRecord[0] = oResult.getString(2).trim(); // vendor number
					arrRecord[1] = oResult.getString(3).trim(); // invoice number
					arrInvoices.add(arrRecord);
					removeFromList(arrRemoved,arrRecord[2]);
				}

				oLogger.finer("Finished processing results");
		
				oResult.close();
				statement.close();
			}	
			// Reached only when every chunk succeeded; after an exception the barcode list is left
			// as passed in, but invoices already found stay appended.
			arrBarcodes.clear();
			for(int i=0;i<arrRemoved.size();i++){
				arrBarcodes.add(arrRemoved.get(i));
			}
			oLogger.info("ok (got "+arrInvoices.size()+" invoices)");
		}catch(Exception e){
			oLogger.log(Level.WARNING, "Error getting VIList from LFLink", e);
		}
	}

	/**
	 * Removes only the first entry with this barcode, so a barcode listed twice needs two matching
	 * rows to leave the list.
	 */
	private void removeFromList(ArrayList<String[]> oInput,String sBarcode) {
		for(int i=0;i<oInput.size();i++){
			if(oInput.get(i)[0].equals(sBarcode)){
				oInput.remove(i);
				return;
			}
		}
	}

}
