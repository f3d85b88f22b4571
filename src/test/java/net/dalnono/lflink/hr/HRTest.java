/*
 * Checks the HR tasks. Each test purges the shared mail server, builds fresh databases, and seeds
 * ADP with one employee at company WIN and Toc with two rows owned by hr1. hri fills hrmap from
 * ADP and then the payroll rows from hrmap; hre writes a missing-forms report and mails it per
 * report key.
 */
package net.dalnono.lflink.hr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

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
 * hri and hre on the stand-in databases; hre's mail is received by GreenMail.
 */
public class HRTest
{
	GreenMail oMail;
	@TempDir
	Path oDir;
	Fixture oDB;

	@BeforeEach
	void setUp() throws Exception
	{
		oMail = Fixture.mail();
		oDB = new Fixture(oDir);
		oDB.execute("LF_ADP", "INSERT INTO ADP_PF_Data_View VALUES ('123456789','Pat Doe','WIN','OFFICE','2020-01-15','A')");
		oDB.execute("LASERFICHE_0", "INSERT INTO Toc VALUES (10,'hr1'),(11,'hr1')");
	}

	@Test
	void hriFillsHrmapFromADPThenThePayrollRows() throws Exception
	{
		oDB.execute("LFLINK", "INSERT INTO hrmap (barcode, ssn, fdate, fnumber) VALUES ('2001','123456789','01/02/2024','001')");
		oDB.execute("LASERFICHE_0", "INSERT INTO PAYROLL_FIELDS (TocID, Bar_Code) VALUES (10,'2001'),(11,'2002')");

		// hrmap's row gains name, company, department and hire date from ADP. Barcode 2001 then
		// gets all of these with New_Employee Y, while 2002 has no hrmap row and stays null.
		new HRIndex(new Metric(), false, 0, "");

		assertEquals("Pat Doe|WIN|OFFICE|2020-01-15", oDB.query("LFLINK", "SELECT name, companycode, homedepartment, hiredate FROM hrmap"));
		assertEquals("2001|123456789|Pat Doe|WIN|OFFICE|2020-01-15|01/02/2024|001|Y\n2002|null|null|null|null|null|null|null|null",
				oDB.query("LASERFICHE_0", "SELECT Bar_Code, SSN, Employee_Name, Company, Department, Hire_Date, Form_Date, Form_Number, New_Employee "
						+ "FROM PAYROLL_FIELDS ORDER BY Bar_Code"));
	}

	/**
	 * Runs hre with the fixture's settings and keys each received message by its subject text
	 * after " - " plus its first recipient. If two messages share a key, only the last is kept.
	 */
	private Map<String, String> runHRException() throws Exception
	{
		Config oConfig = oDB.config();
		new HRException(new Metric(), oConfig.getPathHR(), oConfig.getEmailSettings(), "", oConfig.getAddrHR(), oConfig.getReportsHR(),
				oConfig.getReqForms(), oConfig.getReqFormsByCompany());
		Map<String, String> mMail = new HashMap<String, String>();
		for (MimeMessage oMessage : oMail.getReceivedMessages())
			mMail.put(oMessage.getSubject().split(" - ")[1] + " " + oMessage.getAllRecipients()[0], GreenMailUtil.getBody(oMessage));
		return mMail;
	}

	@Test
	void hreWritesMissingFormsReportAndMailsEachCompany() throws Exception
	{
		// Pat's payroll row is fully filled and holds form 001.
		oDB.execute("LASERFICHE_0", "INSERT INTO PAYROLL_FIELDS VALUES (10,'2001','123456789','Pat Doe','WIN','OFFICE','2020-01-15','01/02/2024','001','Y')");

		Map<String, String> mMail = runHRException();

		// WIN is exempt from form 3, so Pat misses form 2 only
		String sLine = String.format("%-14s%-20s%-6s%-13s%s", "123-45-6789", "Pat Doe", "WIN", "OFFICE", "2");
		// The SSN is printed with dashes in a 14-wide column, followed by the name, company and
		// department columns.
		assertTrue(oDB.read("hr.txt").contains(sLine + "\n"), oDB.read("hr.txt"));
		// Only the ALL and WIN mails are sent here.
		assertEquals(2, mMail.size(), mMail.keySet().toString());
		assertTrue(mMail.get("ALL hr@company.example").contains(sLine));
		assertTrue(mMail.get("WIN win@company.example").contains(sLine));
	}

	@Test
	void hreSkipListUnknownCompanyAndAllFormsFlag() throws Exception
	{
		// Sam's 8-digit SSN is printed zero-padded as 012-34-5678 and his company xyz is
		// upper-cased. With no forms on file, all three forms are listed with the All Forms? flag.
		oDB.execute("LF_ADP", "INSERT INTO ADP_PF_Data_View VALUES ('12345678','Sam Roe','xyz','SHOP','2021-02-01','A'),"
				+ "('222333444','Kim Poe','WIN','OFFICE','2021-02-01','A'),('333444555','Lee Old','WIN','OFFICE','2001-02-01','I'),"
				+ "('444555666','Ann Null','WIN',NULL,'2021-02-01','A')");
		oDB.execute("LFLINK", "INSERT INTO hre_skip VALUES ('222333444')");

		Map<String, String> mMail = runHRException();

		String sReport = oDB.read("hr.txt");
		assertTrue(sReport.contains(String.format("%-14s%-20s%-6s%-13s%s", "012-34-5678", "Sam Roe", "XYZ", "SHOP", "1,2,3 (All Forms?)")), sReport);
		assertTrue(sReport.contains("Pat Doe") && sReport.contains("Ann Null") && !sReport.contains("Kim Poe") && !sReport.contains("Lee Old"), sReport);
		// XYZ is not among the configured reports, so it goes to the UNKNOWN recipient and stays
		// out of the WIN mail; mail lines end in CRLF.
		assertTrue(mMail.get("UNKNOWN hr@company.example").contains("configured:\r\n\r\nXYZ"), mMail.toString());
		assertFalse(mMail.get("WIN win@company.example").contains("Sam Roe"));
	}

	@Test
	void queriesRunAgainOnTheSameConnection() throws Exception
	{
		oDB.execute("LASERFICHE_0", "INSERT INTO PAYROLL_FIELDS (TocID, Bar_Code, SSN, Form_Number) VALUES (10,'2001','123456789','001')");
		oDB.execute("LFLINK", "INSERT INTO hrmap (barcode, ssn) VALUES ('2001','123456789')", "INSERT INTO hre_skip VALUES ('222333444')");
		LaserFiche oLaserFiche = new LaserFiche();
		LFLink oLFLink = new LFLink();
		ADP oADP = new ADP();
		// Each source connects by DSN with user sa and no password. Every getter runs twice on the
		// same connection and must give the same answer.
		oLaserFiche.connect("LASERFICHE_0", "sa", null);
		oLFLink.connect("LFLINK", "sa", null);
		oADP.connect("LF_ADP", "sa", null);
		for (int i = 0; i < 2; i++)
		{
			assertEquals(1, oLaserFiche.getEmptyBarcodes(0).size());
			// Form 001 comes back as 1 under its SSN, and getEmpty lists the SSN of the hrmap row
			// that holds only a barcode and an SSN.
			assertEquals("{123456789=[1]}", oLaserFiche.getSocialFormList().toString());
			assertEquals("[123456789]", oLFLink.getEmpty(0).toString());
			assertEquals("{222333444=true}", oLFLink.getSkippedSocials().toString());
			assertEquals(1, oADP.getCurrentSocials().size());
		}
		oLaserFiche.disconnect();
		oLFLink.disconnect();
		oADP.disconnect();
	}
}
