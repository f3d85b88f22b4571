/*
 * Wraps one JDBC-ODBC connection, opened by connect and closed by disconnect. Each reports failure
 * by returning false after logging. getCurrentTable needs an open connection: it looks up the
 * table name recorded for a template name in tstr. It returns an empty string on any failure,
 * including when no connection is open.
 */
package net.dalnono.lflink.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LaserFiche 
{
	// Logging
	protected Logger oLogger;
	
	// Database
	protected Connection oDB;	
		
	//--------------------------
	// Constructor
	//--------------------------
	public LaserFiche()
	{
		// Logging
		oLogger = Logger.getLogger(this.getClass().getName());
		
		// Database
		oDB = null;
	}
	
	//--------------------------
	// Database
	//--------------------------
	public boolean connect(String sDSN, String sUser, String sPass)
	{
		try
		{
			// Connect
			oLogger.info("LaserFiche Connecting");
			Class.forName ("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();  
			oDB = DriverManager.getConnection( "jdbc:odbc:" + sDSN , sUser, sPass );
			oLogger.info("ok");
		}
		catch (Exception e)
		{ 
			oLogger.log(Level.WARNING, "failed", e); 
			return false;
		}
		
		return true;
	}
	
	public boolean disconnect()
	{
		try
		{
			// Disconnect
			oLogger.info("LaserFiche Disconnecting");
			if (oDB != null)
			{
				oDB.close();
				oDB = null;
			}
			
			oLogger.info("ok");
		}
		catch (Exception e)
		{
			oLogger.log(Level.WARNING, "failed", e); 
			return false;
		}
		
		return true;
	}
	
	protected String getCurrentTable(String sQueryType)
	{
		try
		{
			// Get Current Table
			String sTable = "";
			oLogger.info("LaserFiche Getting Current Table [" + sQueryType + "]");
			// The template name is bound as a parameter rather than joined into the SQL text.
			String sQuery = "SELECT TableName FROM tstr WHERE TemplateName=?";
			PreparedStatement oPCurrentTable = oDB.prepareStatement(sQuery);
			oPCurrentTable.setString(1,sQueryType);
			oPCurrentTable.executeQuery();
			ResultSet oRSCurrentTable = oPCurrentTable.getResultSet();

			// Only the first matching row is used; its value is trimmed.
			if (oRSCurrentTable.next()) 
			{
				// Retrieve Table
				sTable = oRSCurrentTable.getString(1).trim();
			}
			else
			{
				// Thrown so that a missing row takes the same path as a database error.
				throw new Exception("cannot find current table");
			}

			oRSCurrentTable.close();
			oPCurrentTable.close();
			
			oLogger.info("got table (" + sTable + ")");
			return sTable;
		}
		catch (Exception e)
		{
			oLogger.log(Level.WARNING, "Cannot find current table", e);
			// An empty string is the only failure signal, so callers must check for it before
			// using the name in a query.
			return "";
		}
	}
}
