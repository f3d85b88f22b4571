package net.dalnono.lflink;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import net.dalnono.lflink.common.Config;

/**
 * The four databases made by the README's scripts in a temporary folder, the DSN file that the
 * ODBC bridge stand-in reads (system property odbc.ini), and a settings file for the report tasks.
 */
public class Fixture
{
	private static GreenMail oMail;
	public final Path oDir;
	private Properties oSources = new Properties();

	public Fixture(Path oDir) throws Exception
	{
		this.oDir = oDir;
		String[][] rgsDatabases = {
			{"LASERFICHE_0", "laserfiche", "stubs/laserfiche.sql"},
			{"TIMBERLINE_0", "timberline", "stubs/timberline.sql"},
			{"LF_ADP", "adp", "stubs/adp.sql"},
			{"LFLINK", "lflink", "src/main/sql/lflink.sql"}};
		for (String[] rgsDatabase : rgsDatabases)
		{
			// Each DSN maps to an H2 file database in the temporary folder, e.g. LASERFICHE_0 to
			// jdbc:h2:<folder>/laserfiche, so every test starts from freshly built, empty tables.
			oSources.setProperty(rgsDatabase[0], "jdbc:h2:" + oDir.resolve(rgsDatabase[1]).toAbsolutePath());
			// The script paths are relative, so they resolve against the working directory and the
			// tests must run from the project root.
			execute(rgsDatabase[0], "RUNSCRIPT FROM '" + Paths.get(rgsDatabase[2]).toAbsolutePath() + "'");
		}
		Path oIni = oDir.resolve("odbc.properties");
		try (OutputStream oStream = new FileOutputStream(oIni.toFile()))
		{
			oSources.store(oStream, null);
		}
		// This is a JVM-wide property, so the fixture built last decides which files every DSN
		// opens.
		System.setProperty("odbc.ini", oIni.toString());
	}

	public void execute(String sDSN, String... rgsSQL) throws Exception
	{
		// Each call opens and closes its own connection, and the statements run in order, stopping
		// at the first that throws.
		try (Connection oDB = DriverManager.getConnection(oSources.getProperty(sDSN)); Statement oStatement = oDB.createStatement())
		{
			for (String sSQL : rgsSQL)
				oStatement.execute(sSQL);
		}
	}

	/**
	 * The rows of a query, columns joined by "|", one row a line.
	 */
	public String query(String sDSN, String sSQL) throws Exception
	{
		StringBuilder sbRows = new StringBuilder();
		try (Connection oDB = DriverManager.getConnection(oSources.getProperty(sDSN)); ResultSet oResult = oDB.createStatement().executeQuery(sSQL))
		{
			while (oResult.next())
			{
				for (int i = 1; i <= oResult.getMetaData().getColumnCount(); i++)
					sbRows.append(i > 1 ? "|" : "").append(oResult.getString(i));
				sbRows.append("\n");
			}
		}
		// Trimming drops the last newline, so a query with no rows gives "".
		return sbRows.toString().trim();
	}

	/**
	 * A settings file whose reports go to this folder and whose mail goes to localhost port 3025.
	 */
	public Config config() throws Exception
	{
		// The blank lines matter because a blank line ends a section in the settings file.
		String sText = "[email-settings]\nhost=localhost\nport=3025\nfrom=lflink@company.example\n\n"
				+ "[sj-report-path]\n" + oDir.resolve("sj.txt") + "\n\n[sj-report-recipients]\nsj@company.example\n\n"
				+ "[ap-report-path]\n" + oDir.resolve("ap.txt") + "\n\n[ap-report-age-path]\n" + oDir.resolve("ages.txt") + "\n\n"
				+ "[ap-report-recipients]\nap@company.example\n\n[hr-report-path]\n" + oDir.resolve("hr.txt") + "\n\n"
				+ "[hr-required-forms]\n001 Application\n002 W-4\n003 I-9\n\n[hr-required-forms-by-company]\nWIN-3\n\n"
				+ "[hr-reports]\nALL\nIDX\nUNKNOWN\nWIN\n\n[hr-report-recipient-all]\nhr@company.example\n\n"
				+ "[hr-report-recipient-unknown]\nhr@company.example\n\n[hr-report-recipient-win]\nwin@company.example\n";
		Path oConfig = oDir.resolve("config.txt");
		Files.writeString(oConfig, sText);
		return new Config(oConfig.toString());
	}

	/**
	 * The SMTP server on localhost port 3025, started once for all tests and emptied for each.
	 */
	public static GreenMail mail() throws Exception
	{
		if (oMail == null)
		{
			oMail = new GreenMail(ServerSetupTest.SMTP);
			oMail.start();
		}
		// Mail from earlier tests is removed, so a test counts only its own messages.
		oMail.purgeEmailFromAllMailboxes();
		return oMail;
	}

	public String read(String sName) throws Exception
	{
		return Files.readString(oDir.resolve(sName));
	}
}
