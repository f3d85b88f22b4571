package net.dalnono.lflink.hr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class handles all current LFLink queries
 * 
 */
public class LFLink extends net.dalnono.lflink.common.LFLink {
   
   // ResultSet
   private ResultSet oResult;
   
   // Current Barcode
   private Replica oReplica;
   
   /**
    * Prepared Statements
    */
   private PreparedStatement stInfo;
   private PreparedStatement stEmpty;
   private PreparedStatement stUpdate;
   private PreparedStatement stSkipped;
   
   /**
    * Default Constructor
    */
   public LFLink() {
      // Shared Replica instance: the result of getInfo is valid only until the next call.
      oReplica = new Replica();
   }
   
   /**
    * Connects to the LFLink database
    * 
    * @return Success of failure
    */
   @Override
   public boolean connect(String dsn, String user, String password) {
      // The base class opens the connection; statements prepared here depend on its oDB.
      boolean result = super.connect(dsn, user, password);
      if (!result) return result;
      return loadStatements();
   }
   
   /**
    * Prepare all needed SQL statements
    */
   private boolean loadStatements() {
      boolean result = false;
      try {
         stInfo = oDB.prepareStatement("SELECT ssn, name, companycode, homedepartment, hiredate, fdate, fnumber FROM hrmap WHERE barcode=?");
         // Rows count as empty when any HR field is blank, "0" or null; hire date only checks
         // blank or null.
         stEmpty = oDB.prepareStatement("SELECT DISTINCT ssn FROM hrmap WHERE ssn IS NOT NULL AND " +
               "(name='' OR name='0' OR name IS NULL OR " +
               "companycode='' OR companycode='0' OR companycode IS NULL OR " +
               "homedepartment='' OR homedepartment='0' OR homedepartment IS NULL OR " +
               "hiredate='' OR hiredate IS NULL)");
         // Updates every hrmap row carrying this SSN, so one ADP lookup fills all of that
         // employee's barcodes.
         stUpdate = oDB.prepareStatement("UPDATE hrmap SET name=?, companycode=?, homedepartment=?, hiredate=? WHERE ssn=?");
         stSkipped = oDB.prepareStatement("SELECT DISTINCT ssn FROM hre_skip");
         result = true;
      } catch (Exception ex) {
         oLogger.log(Level.WARNING, "Cannot prepare SQL statements", ex);
      }
      return result;
   }
   
   /**
    * Query LFLink for all info in regards to a barcode
    * 
    * @param pBarCode
    *           - The barcode to lookup
    * @return Replica instance
    */
   public Replica getInfo(String pBarCode) {
      try {
         
         // Temporary Fields
         String missingFields = "";
         
         // Reset Class
         oReplica.clear();
         
         // Update class
         oReplica.setBarCode(pBarCode);
         
         // Query LFLink
         oLogger.finest("LFLink Querying info for barcode-[" + pBarCode + "]");
         stInfo.setString(1, pBarCode);
         stInfo.executeQuery();
         oResult = stInfo.getResultSet();
         
         // Store Results
         if (oResult.next()) {
            // Null columns are logged by name instead of failing, so the remaining fields still
            // load.
            String tmpData = oResult.getString(1);
            if (tmpData == null) {
            	 missingFields += " social";
            } else {
            	 oReplica.setSocial(tmpData.trim());
            }
            tmpData = oResult.getString(2);
            if (tmpData == null) {
            	 missingFields += " name";
            } else {
            	 oReplica.setEmployeeName(tmpData.trim());
            }
            tmpData = oResult.getString(3);
            if (tmpData == null) {
            	 missingFields += " company";
            } else {
            	 oReplica.setCompany(tmpData.trim());
            }
            tmpData = oResult.getString(4);
            if (tmpData == null) {
            	 missingFields += " dept";
            } else {
            	 oReplica.setDepartment(tmpData.trim());
            }
            tmpData = oResult.getString(5);
            if (tmpData == null) {
            	 missingFields += " hdate";
            } else {
            	 oReplica.setHireDate(tmpData.trim());
            }
            tmpData = oResult.getString(6);
            if (tmpData == null) {
                missingFields += " fdate";
             } else {
             	oReplica.setFormDate(tmpData.trim());
             }
             tmpData = oResult.getString(7);
             if (tmpData == null) {
                 missingFields += " fnum";
              } else {
              	oReplica.setFormNumber(tmpData.trim());
              }
             
            // Indicate new employee
            oReplica.setNewEmployee("Y");
            
            // Errors, print
            if (!missingFields.equals("")) {
            	oLogger.fine("Barcode-[" + pBarCode + "] missing fields" + missingFields);
            }
            
            oLogger.finest("LFLink Finished querying info for barcode-[" + pBarCode + "]");
            oResult.close();
         } else {
            oResult.close();
         }
         
      } catch (Exception e) {
         // Error Handling
         oLogger.log(Level.WARNING, "LFLink get Social Info Error", e);
      }
      
      // Return
      return oReplica;
   }
   
   /**
    * Returns an ArrayList of the current employee Social Security Numbers which
    * aren't yet filled in
    * 
    * @param pLimit
    *           - The maximum number of items to retrieve
    * @return ArrayList<String> of Social Security Numbers
    */
   @SuppressWarnings("unchecked")
   public ArrayList<String> getEmpty(int pLimit) {
      try {
         int counter = 0;
         ArrayList empty = new ArrayList();
         oLogger.info("LFLink getting empty socials");
         
         // Query LFLink
         stEmpty.executeQuery();
         oResult = stEmpty.getResultSet();
         
         // Save all empty socials
         while (oResult.next()) {
            empty.add(oResult.getString(1).trim());
            counter++;
            // The row that reaches the limit is still added, so exactly pLimit items are returned.
            if (pLimit > 0 && counter >= pLimit) {
               break;
            }
         }
         oResult.close();
         
         // Log our data
         oLogger.info("ok (got " + empty.size() + ")");
         
         // Return
         return empty;
         
      } catch (Exception e) {
         // Error Handling
         oLogger.log(Level.WARNING, "LFLink getting empty socials error", e);
      }
      
      // Return empty value
      return new ArrayList();
   }
   
   /**
    * Updates the specified Social in LFLink
    * 
    * @param pData
    *           - The Replica to use for the data
    * @return Success of failure
    */
   public boolean update(Replica pData) {
      try {
         int result = 0;
         
         // Update Main Table
         stUpdate.setObject(1, pData.getEmployeeName(), Types.VARCHAR);
         stUpdate.setObject(2, pData.getCompany(), Types.VARCHAR);
         stUpdate.setObject(3, pData.getDepartment(), Types.VARCHAR);
         stUpdate.setObject(4, pData.getHireDate(), Types.VARCHAR);
         stUpdate.setObject(5, pData.getSocial(), Types.VARCHAR);
         result = stUpdate.executeUpdate();
         
         // Zero rows updated means no hrmap row has that SSN and is reported as failure.
         if (result > 0) {
            oLogger.finest("Update LFLink Social-[" + pData.getSocial() + "] [ok]");
            return true;
         } else {
            oLogger.finest("Update LFLink Social-[" + pData.getSocial() + "] [fail]");
            return false;
         }
      } catch (Exception e) {
         // Error Handling
         oLogger.log(Level.WARNING, "LFLink updating social error", e);
      }
      return false;
   }
   
   /**
    * Returns all of the ssns we should skip
    * 
    * @return Map of the socials to skip, each mapped to true
    */
   @SuppressWarnings("unchecked")
   public Map<String, Boolean> getSkippedSocials() {
      try {
          Map skippedList = new HashMap<String, Boolean>();
         oLogger.info("Getting Skipped Socials from LFLink");
         
         // Query LFLink
         stSkipped.executeQuery();
         oResult = stSkipped.getResultSet();
         
         // Save result
         while (oResult.next()) {
        	 // Values are trimmed so padded SSNs match the keys built from ADP.
        	 skippedList.put(oResult.getString(1).trim(), true);
         }
         oResult.close();
         
         // Return
         oLogger.info("ok (got " + skippedList.size() + " socials)");
         return skippedList;
      } catch (Exception e) {
         // Error Handling
         oLogger.log(Level.WARNING, "Error getting skipped socials from LFLink", e);
      }
      // On error no socials are skipped, so the exception report lists everyone.
      return new HashMap<String, Boolean>();
   }
}
