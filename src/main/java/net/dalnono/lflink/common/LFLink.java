/*
 * Holds one JDBC connection opened through the JDBC-ODBC bridge to a named data source. Call
 * connect before use and disconnect afterwards. Both methods log failures and report them by
 * returning false.
 */
package net.dalnono.lflink.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LFLink 
{
	// Logging
	protected Logger oLogger;
	
	// Database
	protected Connection oDB;	
		
	//--------------------------
	// Constructor
	//--------------------------
	public LFLink()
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
			oLogger.info("LFLink Connecting");
			// Loads the bridge driver by name; on a JVM without that class, connect returns false.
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
			oLogger.info("LFLink Disconnecting");
			// With no open connection this only logs and returns true.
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
}
