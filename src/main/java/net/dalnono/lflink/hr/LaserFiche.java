package net.dalnono.lflink.hr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LaserFiche database management, per instance, should create
 * one per server connection.
 */
public class LaserFiche extends net.dalnono.lflink.common.LaserFiche {

    /**
     * Shared by getEmptyBarcodes and getSocialFormList, so one instance must not run both at once
     * from different threads.
     */
    private ResultSet oResult;

    /**
     * Running count of rows changed by update since the last connect; disconnect resets it to
     * zero.
     */
    private int iUpdated;

    /**
     * Shared static list returned on failure; a caller that adds to it changes what every later
     * failure returns.
     */
    private static final ArrayList<String[]> EMPTY_RECORD_LIST = new ArrayList<String[]>();

    /**
     * Table which has the current forms
     */
    private String sTableCurr;

    /**
     * The statements below are prepared at connect and closed with the connection at disconnect.
     */
    private PreparedStatement stEmptyBarcodes;

    private PreparedStatement stSocialFormList;

    private PreparedStatement stUpdate;

    /**
     * Create a new LaserFiche connection
     */
    public LaserFiche() {
        oLogger = Logger.getLogger(this.getClass().getName());
        oDB = null;
        iUpdated = 0;
        sTableCurr = "";
    }

    /**
     * @see net.dalnono.lflink.common.LaserFiche#connect
     */
    @Override
    public boolean connect(String sUrl, String sUser, String sPass) {
        // Table lookup and statement preparation need a live connection, so nothing else runs when
        // the base connect fails.
        boolean bResult = super.connect(sUrl, sUser, sPass);
        if(!bResult) {
            return bResult;
        }

        // Must be set before loadStatements, because the table name is concatenated into the SQL
        // text rather than bound as a parameter.
        sTableCurr = getCurrentTable("Payroll Forms");

        return loadStatements();
    }

    /**
     * @see net.dalnono.lflink.common.LaserFiche#disconnect
     */
    @Override
    public boolean disconnect() {
        // The counter and table are reset even when the base disconnect fails.
        boolean bResult = super.disconnect();

        iUpdated = 0;
        sTableCurr = "";
        return bResult;
    }

    /**
     * Load many SQL statements, call this only after the connection
     * is established and the table has been defined.
     * if table name is not correct, then we can get a failure.
     */
    private boolean loadStatements() {
        try {
            // A row counts as empty when its bar code is set but any form field is blank, "0" or
            // NULL; New_Employee is checked only for blank or NULL, so "0" there counts as filled.
            this.stEmptyBarcodes = this.oDB.prepareStatement(
                    "SELECT DISTINCT T.Bar_Code, C.Creator "+
                 "FROM Toc C, "+this.sTableCurr+" T "+
                 "WHERE T.TocID=C.TocID AND "+
                 "Bar_Code<>'' AND Bar_Code IS NOT NULL AND ("+
                 "SSN='' OR SSN='0' OR SSN IS NULL OR "+
                 "Employee_Name='' OR Employee_Name='0' OR Employee_Name IS NULL OR "+
                 "Company='' OR Company='0' OR Company IS NULL OR "+
                 "Department='' OR Department='0' OR Department IS NULL OR "+
                 "Hire_Date='' OR Hire_Date='0' OR Hire_Date IS NULL OR "+
                 "Form_Date='' OR Form_Date='0' OR Form_Date IS NULL OR "+
                 "Form_Number='' OR Form_Number='0' OR Form_Number IS NULL OR "+
                 "New_Employee='' OR New_Employee IS NULL) "+
                 "ORDER BY C.Creator, T.Bar_Code"
            );
            // Updates every row that shares the bar code, so duplicate bar codes all take the same
            // values.
            this.stUpdate = this.oDB.prepareStatement(
                    "UPDATE "+this.sTableCurr+" "+
                 "SET "+
                 "SSN=?, "+
                 "Employee_Name=?, "+
                 "Company=?, "+
                 "Department=?, "+
                 "Hire_Date=?, "+
                 "Form_Date=?, "+
                 "Form_Number=?, "+
                 "New_Employee=? "+
                 "WHERE Bar_Code=?"
            );
            // Rows with NULL SSN or Form_Number are also left out, since a comparison with NULL is
            // never true.
            this.stSocialFormList = this.oDB.prepareStatement(
                    "SELECT DISTINCT SSN, Form_Number "+
                 "FROM "+this.sTableCurr+" "+
                 "WHERE SSN<>'' AND Form_Number<>'' "+
                 "ORDER BY SSN, Form_Number"
            );
            return true;
        } catch (Exception oException) {
            oLogger.log(Level.WARNING, "Cannot prepare SQL statements", oException);
        }
        // On failure the statements assigned before the error stay set and the rest keep their old
        // values.
        return false;
    }

    /**
     * Get the list of the barcodes that we should fill
     *
     * @param iLim       set a limit on how many records we want to retrieve
     * @return ArrayList with objects of type String[2], barcode and creator
     */
    public ArrayList<String[]> getEmptyBarcodes(int iLim) {
        try {
            // Counts rows read so far; compared with iLim to stop early.
            int iCount=0;
            ArrayList<String[]> alData = new ArrayList<String[]>();

            oLogger.info("LaserFiche getting empty barcodes");
            // Guards a failed table lookup, which leaves the name empty and the statements built
            // on an empty table name.
            if (this.sTableCurr.equals("")) {
                throw new Exception("current table is invalid");
            }
            this.stEmptyBarcodes.executeQuery();
            this.oResult = this.stEmptyBarcodes.getResultSet();

            while (this.oResult.next()) {
                // A NULL creator is read as "".
                String sBarCode = this.oResult.getString(1).trim();
                String sCreator = Objects.toString(this.oResult.getString(2), "").trim();
                String [] saRecord = {sBarCode, sCreator};
                alData.add(saRecord);
                ++iCount;
                // A limit of zero or below means no limit; with iLim 5 the loop stops after the
                // fifth row.
                if(iLim > 0 && iCount >= iLim) {
                    //stop once the limit of records is reached
                    break;
                }
            }
            this.oResult.close();

            oLogger.info("ok (got "+ alData.size() +")");
            return alData;
        } catch (Exception oException) {
            oLogger.log(Level.WARNING, "LaserFiche getting empty barcodes error", oException);
        }
        // Errors are logged, not thrown; callers cannot tell a failure from an empty table.
        return EMPTY_RECORD_LIST;
    }

    /**
     * Get complete list of the social number and the
     * form numbers that we have on the current table.
     */
    public Map<String,ArrayList<Integer>> getSocialFormList() {
        try {
            // Maps each SSN to its form numbers, in ascending order as the query sorts them; for
            // example "123" with rows 2 and 7 gives [2, 7].
            Map<String,ArrayList<Integer>> alRet = new HashMap<String,ArrayList<Integer>>();

            oLogger.info("Getting Social Form List from LaserFiche");
            this.stSocialFormList.executeQuery();
            this.oResult = this.stSocialFormList.getResultSet();
            while (this.oResult.next()) {
                try {
                    String sSocial = this.oResult.getString(1).trim();
                    // Form numbers that are not integers throw and are skipped by the inner catch,
                    // so one bad row does not abort the list.
                    int iForm = Integer.parseInt(this.oResult.getString(2));
                    if(!alRet.containsKey(sSocial)) {
                        alRet.put(sSocial, new ArrayList<Integer>());
                    }
                    alRet.get(sSocial).add(iForm);
                } catch (Exception oException) {
                    /* rows that cannot be read or parsed are skipped */
                }
            }
            // The map is returned even if some rows were skipped; only outer errors return an
            // empty map.
            this.oResult.close();
            oLogger.info("ok (got "+ alRet.size() +" socials)");
            return alRet;
        } catch (Exception oException) {
            oLogger.log(Level.WARNING, "Error getting social form list from LaserFiche", oException);
        }
        // A new empty map is returned each time, unlike the shared list in getEmptyBarcodes.
        return new HashMap<String,ArrayList<Integer>>();
    }

    /**
     * Update the replica information on the LaserFiche table
     *
     * @param oReplica  a replica record to update
     * @return true on success, false on failure
     */
    public boolean update(Replica oReplica) {
        try {
            int iRes = 0;
            // Same guard as in getEmptyBarcodes; the update statement also depends on the table
            // name.
            if (this.sTableCurr.equals("")) {
                throw new Exception("current table is invalid");
            }
            // Parameters 1 to 8 follow the SET column order in the prepared UPDATE; reordering
            // either breaks the mapping.
            this.stUpdate.setObject(1, oReplica.getSocial(), java.sql.Types.VARCHAR);
            this.stUpdate.setObject(2, oReplica.getEmployeeName(), java.sql.Types.VARCHAR);
            this.stUpdate.setObject(3, oReplica.getCompany(), java.sql.Types.VARCHAR);
            this.stUpdate.setObject(4, oReplica.getDepartment(), java.sql.Types.VARCHAR);
            this.stUpdate.setObject(5, oReplica.getHireDate(), java.sql.Types.VARCHAR);
            this.stUpdate.setObject(6, oReplica.getFormDate(), java.sql.Types.VARCHAR);
            this.stUpdate.setObject(7, oReplica.getFormNumber(), java.sql.Types.VARCHAR);
            this.stUpdate.setObject(8, oReplica.getNewEmployee(), java.sql.Types.VARCHAR);

            //where clause
            this.stUpdate.setObject(9, oReplica.getBarCode(), java.sql.Types.VARCHAR);
            iRes = this.stUpdate.executeUpdate();

            // Zero rows means no row had this bar code; this is reported as false, not thrown.
            if(iRes > 0) {
                // Adds every matched row, so a duplicated bar code counts more than once.
                this.iUpdated += iRes;
                oLogger.finest("Update LaserFiche barcode-["+ oReplica.getBarCode() +"] [ok]");
                return true;
            } else {
                oLogger.finest("Update LaserFiche barcode-["+ oReplica.getBarCode() +"] [fail]");
            }
        } catch (Exception oException) {
            oLogger.log(Level.WARNING, "LaserFiche updating LaserFiche barcode error", oException);
        }
        return false;
    }
}
