-- Stand-in for the ADP payroll database: its employee view, as a table, with only the columns
-- that lflink reads. STATUS 'A' marks an active employee.

CREATE TABLE ADP_PF_Data_View (
	SSN VARCHAR(11) NOT NULL,
	NAME VARCHAR(35),
	COMPANYCODE VARCHAR(20),
	HOMEDEPARTMENT VARCHAR(20),
	HIREDATE DATE,
	STATUS VARCHAR(1)
);
