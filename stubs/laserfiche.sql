-- Stand-in for the LaserFiche document archive's database: only the tables and columns that
-- lflink reads and writes. tstr maps each template to the table that holds its fields.

CREATE TABLE tstr (
	TemplateName VARCHAR(50) NOT NULL,
	TableName VARCHAR(50) NOT NULL
);

INSERT INTO tstr (TemplateName, TableName) VALUES ('AP', 'AP_FIELDS');
INSERT INTO tstr (TemplateName, TableName) VALUES ('Journal Entries', 'JE_FIELDS');
INSERT INTO tstr (TemplateName, TableName) VALUES ('Payroll Forms', 'PAYROLL_FIELDS');

-- Documents and who filed them
CREATE TABLE Toc (
	TocID INTEGER NOT NULL PRIMARY KEY,
	Creator VARCHAR(30)
);

CREATE TABLE AP_FIELDS (
	TocID INTEGER NOT NULL,
	Bar_Code VARCHAR(30),
	Vendor_Name VARCHAR(30),
	Vendor_Number VARCHAR(10),
	Invoice_Number VARCHAR(15),
	Inv_Amount VARCHAR(15),
	Invoice_Date VARCHAR(20),
	Acct_Date VARCHAR(10),
	GL_Company VARCHAR(250),
	GL_Location VARCHAR(250),
	GL_Base VARCHAR(250),
	Check_Number VARCHAR(20),
	Job_Number VARCHAR(250),
	Cost_Code VARCHAR(250),
	Void VARCHAR(1),
	Batch_Number VARCHAR(10),
	Date_Stamp VARCHAR(10),
	Timberline_Operator VARCHAR(20)
);

CREATE TABLE JE_FIELDS (
	TocID INTEGER NOT NULL,
	Ref_1 VARCHAR(30)
);

CREATE TABLE PAYROLL_FIELDS (
	TocID INTEGER NOT NULL,
	Bar_Code VARCHAR(20),
	SSN VARCHAR(11),
	Employee_Name VARCHAR(35),
	Company VARCHAR(20),
	Department VARCHAR(20),
	Hire_Date VARCHAR(10),
	Form_Date VARCHAR(10),
	Form_Number VARCHAR(3),
	New_Employee VARCHAR(1)
);
