/*
 * Stand-in for the JDBC-ODBC bridge driver, which left the JDK in Java 8. It is not the bridge:
 * it looks the ODBC data source name up in a data-source file and hands the connection to the
 * JDBC driver that the DSN's URL names (H2 here), which does all the work.
 *
 * The data-source file holds java.util.Properties lines "DSN=jdbc-url". Its path is the system
 * property odbc.ini, else odbc.properties in the working directory, and it is read on each
 * connect, as a driver manager reads odbc.ini. The DSN's URL carries whatever its database
 * needs, as a trusted-connection DSN does, so the user and password given are not forwarded.
 */
package sun.jdbc.odbc;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver
{
	private static final String PREFIX = "jdbc:odbc:";

	static
	{
		try
		{
			DriverManager.registerDriver(new JdbcOdbcDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String sURL, Properties oInfo) throws SQLException
	{
		if (!acceptsURL(sURL))
			return null;

		String sDSN = sURL.substring(PREFIX.length());
		String sPath = System.getProperty("odbc.ini", "odbc.properties");
		Properties oSources = new Properties();
		try (InputStream oStream = new FileInputStream(sPath))
		{
			oSources.load(oStream);
		}
		catch (Exception e)
		{
			throw new SQLException("Cannot read data sources [" + sPath + "]", e);
		}

		String sTarget = oSources.getProperty(sDSN);
		if (sTarget == null)
			throw new SQLException("Unknown data source name [" + sDSN + "] in [" + sPath + "]");

		return DriverManager.getConnection(sTarget.trim());
	}

	public boolean acceptsURL(String sURL)
	{
		return sURL != null && sURL.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String sURL, Properties oInfo)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
