/*
 * Checks the AP indexing tasks against seeded databases. Timberline holds four vendors with
 * invoices, payments and distributions, TLMAP maps barcodes 1001 and 1003, and LaserFiche has
 * three AP rows that carry only a barcode. Each task runs in its constructor, and the test then
 * reads AP_FIELDS back.
 */
package net.dalnono.lflink.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.dalnono.lflink.Fixture;
import net.dalnono.lflink.common.Metric;

/**
 * api, chk and gli on the stand-in databases, with the rows a user would insert.
 */
public class IndexingTest
{
	@TempDir
	Path oDir;
	Fixture oDB;

	@BeforeEach
	void setUp() throws Exception
	{
		oDB = new Fixture(oDir);
		oDB.execute("TIMBERLINE_0",
				"INSERT INTO MASTER_APM_VENDOR VALUES ('V100','Acme Supply'),('V200','Bolt Co'),('V300','Cable Inc'),('V400','Door Ltd')",
				"INSERT INTO MASTER_APM_INVOICE VALUES ('V100','INV1',NULL,250.00,'2024-03-01','2024-03-05'),('V200','INV2','1002',75.50,'2024-04-01','2024-04-02'),('V300','INV3',NULL,10,'2024-05-01','2024-05-01')",
				"INSERT INTO CURRENT_APT_TRANSACTION VALUES ('V100','INV1','B7','kim','2024-03-05','10:00:00',1)",
				"INSERT INTO MASTER_APM_DIST_PAYMENT VALUES ('V100','INV1','4444'),('V300','INV3','5555')",
				"INSERT INTO MASTER_APM_DISTRIBUTION VALUES ('V100','INV1','window-51-061-18','W-08-040','W-08-040-960'),('V100','INV1','rental-01-002-20',NULL,NULL),"
						+ "('V200','INV2','window-51-061-18',NULL,NULL),('V400','INV4','window-51-061-18',NULL,NULL),('V400','INV4','rental-01-002-20',NULL,NULL)");
		oDB.execute("LFLINK", "INSERT INTO TLMAP VALUES (1001,'V100','INV1'),(1003,'V300','INV3')");
		oDB.execute("LASERFICHE_0", "INSERT INTO Toc VALUES (1,'jdoe'),(2,'jdoe'),(3,'jdoe')",
				"INSERT INTO AP_FIELDS (TocID, Bar_Code) VALUES (1,'1001'),(2,'1002'),(3,'1003')");
	}

	/**
	 * Returns the vendor names in barcode order; a row that was never filled reads as null.
	 */
	private String vendorNames() throws Exception
	{
		return oDB.query("LASERFICHE_0", "SELECT Vendor_Name FROM AP_FIELDS ORDER BY Bar_Code");
	}

	@Test
	void apiFillsEmptyRowsFromTLMAPAndTimberline() throws Exception
	{
		// The arguments are a Metric, a dry-run flag, a row limit (0 fills every row) and a single
		// barcode (empty for all), as the next test shows.
		new APIndex(new Metric(), false, 0, "");

		// In this row the amount keeps two decimals and the dates become MM/dd/yyyy. The check
		// comes from the payment row, and hyphens are dropped from the job and cost code (W-08-040
		// becomes W08040). Batch, date stamp and operator come from the transaction row.
		assertEquals("Acme Supply|V100|INV1|250.00|03/01/2024|03/05/2024|4444|W08040|W08040960|N|B7|03/05/2024|kim",
				oDB.query("LASERFICHE_0", "SELECT Vendor_Name, Vendor_Number, Invoice_Number, Inv_Amount, Invoice_Date, Acct_Date, Check_Number, "
						+ "Job_Number, Cost_Code, Void, Batch_Number, Date_Stamp, Timberline_Operator FROM AP_FIELDS WHERE Bar_Code='1001'"));
		// 1002 is not in TLMAP: Timberline's own barcode finds it
		assertEquals("Bolt Co|V200|INV2|window|window061|18",
				oDB.query("LASERFICHE_0", "SELECT Vendor_Name, Vendor_Number, Invoice_Number, GL_Company, GL_Location, GL_Base FROM AP_FIELDS WHERE Bar_Code='1002'"));
	}

	@Test
	void apiDryRunLimitAndBarcode() throws Exception
	{
		new APIndex(new Metric(), true, 0, "");
		// A dry run writes nothing.
		assertEquals("null\nnull\nnull", vendorNames());

		new APIndex(new Metric(), false, 1, "");
		// A limit of 1 fills only the first barcode.
		assertEquals("Acme Supply\nnull\nnull", vendorNames());

		new APIndex(new Metric(), false, 0, "1003");
		// Only 1003 is filled; 1002 stays empty and 1001 keeps the value from the earlier run.
		assertEquals("Acme Supply\nnull\nCable Inc", vendorNames());
	}

	@Test
	void chkSetsMissingChecksFromTimberlinePayments() throws Exception
	{
		oDB.execute("LASERFICHE_0", "INSERT INTO AP_FIELDS (TocID, Bar_Code, Vendor_Number, Invoice_Number, Check_Number) VALUES "
				+ "(1,'2001','V100','INV1','1'),(2,'2002','V200','INV2','0'),(3,'2003','V300','INV3','0')");

		new CheckReindex(new Metric(), false, 0);

		// Bar_Code>'2' compares strings and so leaves out the setup rows. 2001 keeps its nonzero
		// check, 2002's vendor has no payment row so it keeps 0, and 2003 gets 5555.
		assertEquals("1\n0\n5555", oDB.query("LASERFICHE_0", "SELECT Check_Number FROM AP_FIELDS WHERE Bar_Code>'2' ORDER BY Bar_Code"));
	}

	@Test
	void gliRewritesMultiCompanyInvoicesUpToTheLast() throws Exception
	{
		oDB.execute("LASERFICHE_0", "INSERT INTO AP_FIELDS (TocID, Bar_Code, Vendor_Number, Invoice_Number, GL_Company, GL_Base) VALUES "
				+ "(1,'2001','V100','INV1','old','old'),(2,'2002','V200','INV2','old','old'),(3,'2004','V400','INV4','old','old')");
		// a distribution row with no expense account adds nothing to its group
		oDB.execute("TIMBERLINE_0", "INSERT INTO MASTER_APM_DISTRIBUTION VALUES ('V200','INV2',NULL,NULL,NULL)");

		new GLReindex(new Metric(), false, 0);

		// V100/INV1 and, last in Timberline's order, V400/INV4 span two companies; V200/INV2 one
		String sGL = oDB.query("LASERFICHE_0", "SELECT Bar_Code, GL_Company, GL_Base FROM AP_FIELDS WHERE Bar_Code>'2' ORDER BY Bar_Code");
		// The replace accepts either order of the two companies. INV1 and INV4 list both
		// companies' first and last segments, while INV2 keeps old.
		assertEquals("2001|rental,window|20,18\n2002|old|old\n2004|rental,window|20,18",
				sGL.replace("window,rental|18,20", "rental,window|20,18"));
	}

	@Test
	void laserFicheQueriesRunAgainOnTheSameConnection() throws Exception
	{
		oDB.execute("LASERFICHE_0", "INSERT INTO AP_FIELDS (TocID, Bar_Code, Vendor_Number, Invoice_Number, Check_Number) VALUES (1,'2001','V100','INV1','0')",
				"INSERT INTO JE_FIELDS VALUES (1,'JE-1')");
		// Connects by DSN with user sa and no password. Each getter runs twice to show that a
		// repeated query on one connection gives the same result.
		LaserFiche oLaserFiche = new LaserFiche();
		oLaserFiche.connect("LASERFICHE_0", "sa", null);
		for (int i = 0; i < 2; i++)
		{
			// Four empty rows are the three setup barcodes plus 2001; JE-1 comes back lower-cased.
			assertEquals(4, oLaserFiche.getEmptyBarcodes(0).size());
			assertEquals("{V100~INV1=1}", oLaserFiche.getCheckList(0).toString());
			assertEquals("[je-1]", oLaserFiche.getRefNumbers().toString());
			assertEquals("{V100~INV1=true}", oLaserFiche.getVIList().toString());
		}
		oLaserFiche.disconnect();
	}
}
