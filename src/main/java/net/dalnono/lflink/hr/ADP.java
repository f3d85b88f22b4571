package net.dalnono.lflink.hr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles all ADP interface queries
 * 
 */
public class ADP {
   
   // Protected Variables
   protected Logger oLogger = Logger.getLogger(this.getClass().getName());
   /**
    * Stays null until connect succeeds; getInfo and getCurrentSocials need a successful connect
    * first, or their statements are null.
    */
   protected Connection oDB = null;
   
   // ResultSet
   private ResultSet oResult;
   
   // Statement Objects
   private PreparedStatement stInfo;
   private PreparedStatement stSocialList;
   
   // Private Info
   private Replica oReplica;
   
   /*
    * Default Constructor
    */
   public ADP() {
      // A single Replica is reused by every getInfo call, so each returned value is overwritten by
      // the next lookup.
      oReplica = new Replica();
   }
   
   /**
    * Connects to the ADP database
    * 
    * @return Success of failure
    */
   public boolean connect(String dsn, String user, String password) {
      boolean result = false;
      try {
         oLogger.info("ADP Connecting");
         // Init Database
         Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
         // The DSN is appended to "jdbc:odbc:", so callers pass only the ODBC data source name.
         oDB = DriverManager.getConnection("jdbc:odbc:" + dsn, user, password);
         
         oLogger.info("ok");
         // A live connection with failed statement preparation still reports false, and the
         // connection stays open.
         result = loadStatements();
      } catch (Exception e) {
         oLogger.log(Level.WARNING, "failed", e);
         result = false;
      }
      return result;
   }
   
   /**
    * Disconnects from the ADP database
    * 
    * @return Success of failure
    */
   public boolean disconnect() {
      boolean result = false;
      try {
         oLogger.info("ADP Disconnecting");
         if (oDB != null) {
            // Close connection
            oDB.close();
            // Cleared so a second disconnect call does nothing and still returns true.
            oDB = null;
         }
         result = true;
         oLogger.info("ok");
      } catch (Exception e) {
         oLogger.log(Level.WARNING, "failed", e);
         result = false;
      }
      return result;
   }
   
   /**
    * Prepare all needed SQL statements
    */
   private boolean loadStatements() {
      boolean result = false;
      try {
         stInfo = oDB.prepareStatement("SELECT NAME, COMPANYCODE, HOMEDEPARTMENT, HIREDATE FROM ADP_PF_Data_View WHERE SSN=?");
         // Rows come sorted by company code, then name, then SSN, so the report lines built from
         // them keep that order.
         stSocialList = oDB.prepareStatement("SELECT SSN, NAME, COMPANYCODE, HOMEDEPARTMENT FROM ADP_PF_Data_View WHERE STATUS='A' ORDER BY COMPANYCODE, NAME, SSN");
         result = true;
      } catch (Exception ex) {
         oLogger.log(Level.WARNING, "Cannot prepare SQL statements", ex);
      }
      return result;
   }
   
   /**
    * Query ADP for all info in regards to a Social Security Number
    * 
    * @param pSocial
    *           - The formatted Social Security Number
    * @return Replica instance filled with the employee information found
    */
   public Replica getInfo(String pSocial) {
      // Any SQL failure is logged and the partly filled Replica is returned, so callers must check
      // its fields, not rely on an exception.
      try {
         
         // Reset Class
         oReplica.clear();
         
         // Update class
         oReplica.setSocial(pSocial);
         
         // Query the data view
         oLogger.finest("ADP Querying info for social-[" + pSocial + "]");
         // The SSN must match the stored form exactly; no zero padding is applied here as it is in
         // getCurrentSocials.
         stInfo.setString(1, pSocial);
         stInfo.executeQuery();
         oResult = stInfo.getResultSet();
         
         // Store Results
         if (oResult.next()) {
            // A null column is read as ""
            oReplica.setEmployeeName(Objects.toString(oResult.getString(1), "").trim());
            oReplica.setCompany(Objects.toString(oResult.getString(2), "").trim());
            oReplica.setDepartment(Objects.toString(oResult.getString(3), "").trim());
            oReplica.setHireDate(Objects.toString(oResult.getString(4), "").trim());
            oLogger.finest("ADP Finished querying info for barcode-[" + pSocial + "]");
            // On no match the result set stays open until it is replaced by the next query.
            oResult.close();
         }
         
      } catch (Exception e) {
         // Error Handling
         oLogger.log(Level.WARNING, "ADP get Social Info Error", e);
      }
      
      // Return
      return oReplica;
   }
   
   /**
    * Returns an ArrayList of the current employee Social Security Numbers
    * 
    * @return ArrayList<String[4]> - A two dimensional array of employees.
    *         Position zero will be social, one is name, two is company code and
    *         three is department.
    */
   @SuppressWarnings("unchecked")
   public ArrayList<String[]> getCurrentSocials() {
      // Returns rows of four strings: social, name, company code, department.
      try {
         ArrayList socialList = new ArrayList();
         oLogger.info("Getting Social list from ADP");
         
         // Query the data view
         stSocialList.executeQuery();
         oResult = stSocialList.getResultSet();
         
         // Save all socials
         while (oResult.next()) {
            String social = oResult.getString(1).trim();
            
            // Correct for socials which start with zero, ADP Drops zeros
            while (social.length() < 9) {
               // Left-pads to nine digits, e.g. "12345678" becomes "012345678"; longer values are
               // left unchanged.
               social = "0" + social;
            }
            
            // A null name, company or department is read as ""
            socialList.add(new String[] { social,               // social
            	Objects.toString(oResult.getString(2), "").trim(),    // name
            	Objects.toString(oResult.getString(3), "").trim(),    // company
            	Objects.toString(oResult.getString(4), "").trim() }); // department
         }
         oLogger.info("ok (got " + socialList.size() + " socials)");
         oResult.close();
         
         // Return
         return socialList;
         
      } catch (Exception e) {
         // Error Handling
         oLogger.log(Level.WARNING, "Error getting current socials from ADP", e);
      }
      // An empty list here is indistinguishable from having no active employees.
      return new ArrayList();
   }
}
