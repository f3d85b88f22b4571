-- Stand-in for the Timberline accounting database: only the tables and columns that lflink
-- reads. SQL_DATE lets the given CONVERT('2002-01-01', SQL_DATE) run unchanged.

CREATE DOMAIN SQL_DATE AS DATE;

CREATE TABLE MASTER_APM_VENDOR (
	Vendor VARCHAR(10) NOT NULL,
	Name VARCHAR(30)
);

CREATE TABLE MASTER_APM_INVOICE (
	Vendor VARCHAR(10) NOT NULL,
	Invoice VARCHAR(15) NOT NULL,
	Bar_Code VARCHAR(30),
	Amount DECIMAL(13,2),
	Invoice_Date DATE,
	Accounting_Date DATE
);

CREATE TABLE CURRENT_APT_TRANSACTION (
	Vendor VARCHAR(10) NOT NULL,
	Invoice VARCHAR(15) NOT NULL,
	Batch VARCHAR(10),
	Operator_Stamp VARCHAR(20),
	Date_Stamp DATE,
	Time_Stamp TIME,
	Dist_Seq INTEGER
);

CREATE TABLE MASTER_APM_DIST_PAYMENT (
	Vendor VARCHAR(10) NOT NULL,
	Invoice VARCHAR(15) NOT NULL,
	"Check" VARCHAR(20)
);

CREATE TABLE MASTER_APM_DISTRIBUTION (
	Vendor VARCHAR(10) NOT NULL,
	Invoice VARCHAR(15) NOT NULL,
	Expense_Account VARCHAR(50),
	Job VARCHAR(20),
	Cost_Code VARCHAR(30)
);

CREATE TABLE CURRENT_GLT_TRANSACTION (
	Reference_1 VARCHAR(30),
	Account VARCHAR(50),
	Journal INTEGER,
	Accounting_Date DATE
);
