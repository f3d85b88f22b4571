/*
 * Checks the AP and SJ exception tasks end to end. Each test takes the shared mail server with its
 * mailboxes purged, builds fresh databases and a settings file in its own folder, and seeds
 * vendors, invoices, distributions and LaserFiche rows. The task constructors do all the work, so
 * a test builds one and then reads the report file and the received messages.
 */
package net.dalnono.lflink.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import net.dalnono.lflink.Fixture;
import net.dalnono.lflink.common.Config;
import net.dalnono.lflink.common.Metric;

/**
 * ape and sje: the report file and the mail that GreenMail receives.
 */
public class ExceptionReportTest
{
	GreenMail oMail;
	@TempDir
	Path oDir;
	Fixture oDB;
	Config oConfig;

	@BeforeEach
	void setUp() throws Exception
	{
		oMail = Fixture.mail();
		oDB = new Fixture(oDir);
		oConfig = oDB.config();
		// V100/INV1 is in LaserFiche; V500/INV5 is not, and V600/INV6 has only an excluded account
		oDB.execute("TIMBERLINE_0",
				"INSERT INTO MASTER_APM_VENDOR VALUES ('V100','Acme Supply'),('V500','Eve Co'),('V600','Fox Co')",
				"INSERT INTO MASTER_APM_INVOICE VALUES ('V100','INV1',NULL,1,'2024-03-01','2024-03-05'),('V500','INV5',NULL,1,'2024-06-01','2024-06-01'),"
						+ "('V600','INV6',NULL,1,'2024-06-01','2024-06-01')",
				"INSERT INTO MASTER_APM_DISTRIBUTION VALUES ('V100','INV1','window-51-061-18',NULL,NULL),('V500','INV5','rental-01-002-20',NULL,NULL),"
						+ "('V600','INV6','017-01-002-20',NULL,NULL)",
				"INSERT INTO CURRENT_APT_TRANSACTION VALUES ('V500','INV5','B9','max','2024-06-01','09:00:00',1)");
		oDB.execute("LASERFICHE_0", "INSERT INTO Toc VALUES (1,'jdoe'),(2,'asmith')",
				"INSERT INTO AP_FIELDS (TocID, Bar_Code, Vendor_Number, Invoice_Number) VALUES (1,'1001','V100','INV1'),(2,'1002',NULL,NULL)");
	}

	/**
	 * Passes the age file, the report file, the mail settings, an empty string and the AP
	 * recipients; bSkipAge is the last argument.
	 */
	private void runAPException(boolean bSkipAge)
	{
		new APException(new Metric(), oConfig.getPathAPAge(), oConfig.getPathAP(), oConfig.getEmailSettings(), "", oConfig.getAddrAP(), bSkipAge);
	}

	@Test
	void apeWritesReportAndMailsIt() throws Exception
	{
		runAPException(false);

		String sReport = oDB.read("ap.txt");
		// Barcode 1002 has no vendor or invoice, so it is listed with its Toc owner in two 16-wide
		// columns.
		assertTrue(sReport.contains(String.format("%-16s%-16s%n", "asmith", "1002")), sReport);
		MimeMessage[] rgoMessages = oMail.getReceivedMessages();
		assertEquals(1, rgoMessages.length);
		assertTrue(rgoMessages[0].getSubject().startsWith("AP Exceptions Report - "));
		assertEquals("ap@company.example", rgoMessages[0].getAllRecipients()[0].toString());
		// Mail bodies arrive with CRLF line ends, so they are turned into LF before being compared
		// with the file.
		assertEquals(sReport.trim(), GreenMailUtil.getBody(rgoMessages[0]).trim().replace("\r\n", "\n"));
	}

	@Test
	void apeReportsMissingInvoicesFromTheSecondRunOrAtOnceWithSkipAge() throws Exception
	{
		// On the first run INV5 gets age 1 in ages.txt, and the missing-invoice section still says
		// None.
		runAPException(false);
		assertTrue(oDB.read("ap.txt").contains("None\n\nBarCodes"));
		assertEquals("V500,INV5,1", oDB.read("ages.txt").trim());

		// The second run raises the age to 2, and INV5 is now reported with operator max and the
		// vendor name.
		runAPException(false);
		assertTrue(oDB.read("ap.txt").contains(String.format("%-16s%-16s%-16s%-16s%-30s", "max", "V500", "INV5", "2", "Eve Co")));

		// With bSkipAge the age column shows N/A, and neither V100 nor V600 appears anywhere in
		// the report.
		runAPException(true);
		String sReport = oDB.read("ap.txt");
		assertTrue(sReport.contains(String.format("%-16s%-16s%-16s%-16s%-30s", "max", "V500", "INV5", "N/A", "Eve Co")), sReport);
		assertFalse(sReport.contains("V100") || sReport.contains("V600"));
	}

	@Test
	void sjeReportsJournalEntriesMissingFromLaserFiche() throws Exception
	{
		// JE-1 matches LaserFiche's je-1 despite the case difference, and JE 2 is reported as
		// JE_2. JE-3 with the 017 account, JE-4 with the value 11 and JE-5 with the 2001 date must
		// not follow the final dash line.
		oDB.execute("TIMBERLINE_0", "INSERT INTO CURRENT_GLT_TRANSACTION VALUES ('JE-1','100-01',1,'2024-01-01'),('JE 2','100-01',1,'2024-01-02'),"
				+ "('JE-3','017-01',1,'2024-01-02'),('JE-4','100-01',11,'2024-01-02'),('JE-5','100-01',1,'2001-12-31')");
		oDB.execute("LASERFICHE_0", "INSERT INTO JE_FIELDS VALUES (1,'je-1')");

		new SJException(new Metric(), oConfig.getPathSJ(), oConfig.getEmailSettings(), "", oConfig.getAddrSJ());

		assertTrue(oDB.read("sj.txt").endsWith("-----------\nJE_2\n"), oDB.read("sj.txt"));
		MimeMessage[] rgoMessages = oMail.getReceivedMessages();
		assertEquals(1, rgoMessages.length);
		assertTrue(rgoMessages[0].getSubject().startsWith("SJ Exceptions Report - "));
		assertEquals("sj@company.example", rgoMessages[0].getAllRecipients()[0].toString());
	}
}
