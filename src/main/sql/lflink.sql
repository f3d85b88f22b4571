-- The program's own LFLink database: barcode maps for the AP and HR indexing tasks.

-- Barcodes of AP documents with their Timberline vendor and invoice (api)
CREATE TABLE TLMAP (
	BARCODEID NUMERIC(10) NOT NULL,
	VENDOR VARCHAR(10),
	INVOICE VARCHAR(15)
);

-- Barcodes of payroll forms with the employee, filled from ADP by hri
CREATE TABLE hrmap (
	barcode VARCHAR(20) NOT NULL,
	ssn VARCHAR(11),
	name VARCHAR(35),
	companycode VARCHAR(20),
	homedepartment VARCHAR(20),
	hiredate VARCHAR(10),
	fdate VARCHAR(10),
	fnumber VARCHAR(3)
);

-- Employees left out of the HR exception report (hre)
CREATE TABLE hre_skip (
	ssn VARCHAR(11) NOT NULL
);
