/*
 * Holds one record's nine text fields. Each setter cuts its input to a fixed maximum length before
 * storing it, and clear resets every field to "0". LaserFiche.update binds the eight data getters
 * as VARCHAR values and uses getBarCode in its WHERE clause. The empty-barcode query in LaserFiche
 * treats '0' as missing for every field except New_Employee, so a field left at its default still
 * marks the row as unfilled.
 */
package net.dalnono.lflink.hr;

public class Replica {
    /**
     * Social number of the employee
     */
    private String sSocial;

    /**
     * Employee name
     */
    private String sEmployeeName;

    /**
     * Company
     */
    private String sCompany;

    /**
     * Department
     */
    private String sDepartment;

    /**
     * Hire Date
     */
    private String sHireDate;

    /**
     * Form Date
     */
    private String sFormDate;

    /**
     * Form number
     */
    private String sFormNumber;

    /**
     * Is this a new employee
     */
    private String sNewEmployee;

    /**
     * Bar Code
     */
    private String sBarCode;

    /**
     * Create a new LaserFiche Replica object
     */
    public Replica() {
        // Every field starts at "0" through clear, so a fresh object never returns null from a
        // getter.
        this.clear();
    }

    /**
     * Clear the information on the object
     */
    public void clear() {
        // Defaults are "0" rather than null, so update always writes a string into each column.
        this.sSocial = "0";
        this.sEmployeeName = "0";
        this.sCompany = "0";
        this.sDepartment = "0";
        this.sHireDate = "0";
        this.sFormDate = "0";
        this.sFormNumber = "0";
        this.sNewEmployee = "0";
        this.sBarCode = "0";
    }

    /* *****************************************
     *           SETTERS AND GETTERS
     * ****************************************/
    public void setSocial(String sSocial) {
        //validate lengths
        if(sSocial.length() <= 11) {
            // Input of at most 11 characters is kept whole; a longer one keeps its first 11, so
            // "ABCDEFGHIJKL" is stored as "ABCDEFGHIJK". A null argument throws
            // NullPointerException at the length check, as in every setter here.
            this.sSocial = sSocial;
        } else {
            //cut the extra string
            this.sSocial = sSocial.substring(0, 11);
        }
    }

    public String getSocial() {
        return this.sSocial;
    }

    public void setEmployeeName(String sEmployeeName) {
        if(sEmployeeName.length() <= 35) {
            this.sEmployeeName = sEmployeeName;
        } else {
            this.sEmployeeName = sEmployeeName.substring(0, 35);
        }
    }

    public String getEmployeeName() {
        return this.sEmployeeName;
    }

    public void setCompany(String sCompany) {
        if(sCompany.length() <= 20) {
            this.sCompany = sCompany;
        } else {
            this.sCompany = sCompany.substring(0, 20);
        }
    }

    public String getCompany() {
        return this.sCompany;
    }

    public void setDepartment(String sDepartment) {
        if(sDepartment.length() <= 20) {
            this.sDepartment = sDepartment;
        } else {
            this.sDepartment = sDepartment.substring(0, 20);
        }
    }

    public String getDepartment() {
        return this.sDepartment;
    }

    public void setHireDate(String sHireDate) {
        if(sHireDate.length() <= 10) {
            this.sHireDate = sHireDate;
        } else {
            this.sHireDate = sHireDate.substring(0, 10);
        }
    }

    public String getHireDate() {
        return this.sHireDate;
    }

    public void setFormDate(String sFormDate) {
        if(sFormDate.length() <= 10) {
            this.sFormDate = sFormDate;
        } else {
            this.sFormDate = sFormDate.substring(0, 10);
        }
    }

    public String getFormDate() {
        return this.sFormDate;
    }

    public void setFormNumber(String sFormNumber) {
        // Only three characters are kept, so "1234" is stored as "123". getSocialFormList in
        // LaserFiche parses form numbers as integers and skips rows that fail to parse.
        if(sFormNumber.length() <= 3) {
            this.sFormNumber = sFormNumber;
        } else {
            this.sFormNumber = sFormNumber.substring(0, 3);
        }
    }

    public String getFormNumber() {
        return this.sFormNumber;
    }

    public void setNewEmployee(String sNewEmployee) {
        // The flag keeps a single character, so "Yes" becomes "Y".
        if(sNewEmployee.length() <= 1) {
            this.sNewEmployee = sNewEmployee;
        } else {
            this.sNewEmployee = sNewEmployee.substring(0, 1);
        }
    }

    public String getNewEmployee() {
        return this.sNewEmployee;
    }

    public void setBarCode(String sBarCode) {
        // The stored bar code is the match key in update, so a code longer than 20 characters is
        // matched by its first 20 only.
        if(sBarCode.length() <= 20) {
            this.sBarCode = sBarCode;
        } else {
            this.sBarCode = sBarCode.substring(0, 20);
        }
    }

    public String getBarCode() {
        return this.sBarCode;
    }
}
