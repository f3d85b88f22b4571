/*
 * Holds one accounts-payable record as string fields, and each setter cuts its input to a fixed
 * maximum length, so no stored value exceeds its field's width. The constructor calls clear, which
 * sets every field to "0". Until a field is set, its getter therefore returns "0" rather than
 * null, and calling clear again resets the object so it can be reused. Getters return values
 * exactly as stored.
 */
package net.dalnono.lflink.ap;

public class Replica {
	private String sVendorName;
	private String sVendorNumber;

	private String sInvoiceNumber;
	private String sInvAmount;
	private String sInvoiceDate;
	private String sAcctDate;

	private String sGLCompany;
	private String sGLLocation;
	private String sGLBase;

	private String sCheckNumber;
	private String sJobNumber;
	private String sCostCode;
	private String sVoid;
	private String sBatchNumber;
	private String sDateStamp;
	private String sBarCode;
	private String sTimberlineOperator;

	public Replica() {
		// Gives every field the "0" placeholder before any setter runs.
		clear();
	}

	/**
	 * Each placeholder is one character long, so it fits even the one-character void field.
	 */
	public void clear() {		
		sVendorName       = "0";
		sVendorNumber     = "0";

		sInvoiceNumber    = "0";
		sInvAmount        = "0";
		sInvoiceDate      = "0";
		sAcctDate         = "0";

		sGLCompany        = "0";
		sGLLocation       = "0";
		sGLBase           = "0";

		sCheckNumber      = "0";
		sJobNumber        = "0";
		sCostCode         = "0";
		sVoid             = "0";
		sBatchNumber      = "0";
		sDateStamp        = "0";
		sBarCode          = "0";
		sTimberlineOperator = "0";
	}

	/**
	 * Calling s.length() on a null argument throws NullPointerException, and every setter below
	 * shares this pattern. A 35-character name keeps only its first 30 characters, and a value of
	 * exactly 30 is stored whole.
	 */
	public void setVendorName(String s) {
		if (s.length() <= 30)
			sVendorName = s;
		else
			sVendorName = s.substring(0, 30);    
	}

	public String getVendorName() {
		return sVendorName;
	}


	/**
	 * The vendor number, account date, batch number and date stamp are all capped at 10
	 * characters.
	 */
	public void setVendorNumber(String s) {
		if (s.length() <= 10)
			sVendorNumber = s;
		else
			sVendorNumber = s.substring(0, 10);
	}

	public String getVendorNumber() {
		return sVendorNumber;
	}


	public void setInvoiceNumber(String s)
	{
		if (s.length() <= 15)
			sInvoiceNumber = s;
		else
			sInvoiceNumber = s.substring(0, 15);
	}

	public String getInvoiceNumber() {
		return sInvoiceNumber;
	}


	public void setInvAmount(String s) {
		if (s.length() <= 15)
			sInvAmount = s;
		else
			sInvAmount = s.substring(0, 15);
	}

	public String getInvAmount() {
		return sInvAmount;
	}


	/**
	 * The invoice date allows 20 characters, twice the width of the account date.
	 */
	public void setInvoiceDate(String s) {
		if (s.length() <= 20)
			sInvoiceDate = s;
		else
			sInvoiceDate = s.substring(0, 20);
	}

	public String getInvoiceDate() {
		return sInvoiceDate;
	}


	public void setAcctDate(String s) {
		if (s.length() <= 10)
			sAcctDate = s;
		else
			sAcctDate = s.substring(0, 10);
	}

	public String getAcctDate() {
		return sAcctDate;
	}

	/**
	 * The GL company, location and base fields, along with the job number and cost code, allow up
	 * to 250 characters, far wider than the other fields.
	 */
	public void setGLCompany(String s) { 
		if (s.length() <= 250)
			sGLCompany = s;
		else
			sGLCompany = s.substring(0, 250);
	}
	
	public String getGLCompany() { 
		return sGLCompany; 
	}

	public void setGLLocation(String s) { 
		if (s.length() <= 250)
			sGLLocation = s;
		else
			sGLLocation = s.substring(0, 250);
	}
	
	public String getGLLocation() { 
		return sGLLocation; 
	}

	public void setGLBase(String s) { 
		if (s.length() <= 250)
			sGLBase = s;
		else
			sGLBase = s.substring(0, 250);
	}
	
	public String getGLBase() { 
		return sGLBase; 
	}

	public void setCheckNumber(String s)
	{
		if (s.length() <= 20)
			sCheckNumber = s;
		else
			sCheckNumber = s.substring(0, 20);
	}

	public String getCheckNumber() {
		return sCheckNumber;
	}

	public void setJobNumber(String s) {
		if (s.length() <= 250)
			sJobNumber = s;
		else
			sJobNumber = s.substring(0, 250);
	}

	public String getJobNumber() { 
		return sJobNumber; 
	}


	public void setCostCode(String s) {
		if (s.length() <= 250)
			sCostCode = s;
		else
			sCostCode = s.substring(0, 250);
	}

	public String getCostCode() {
		return sCostCode;
	}


	/**
	 * Only the first character is kept, so "Yes" is stored as "Y" and an empty string stays empty.
	 */
	public void setVoid(String s) {
		if (s.length() <= 1)
			sVoid = s;
		else
			sVoid = s.substring(0, 1);
	}

	public String getVoid() {
		return sVoid;
	}


	public void setBatchNumber(String s)
	{
		if (s.length() <= 10)
			sBatchNumber = s;
		else
			sBatchNumber = s.substring(0, 10);
	}

	public String getBatchNumber()
	{
		return sBatchNumber;
	}

	public void setDateStamp(String s)
	{
		if (s.length() <= 10)
			sDateStamp = s;
		else
			sDateStamp = s.substring(0, 10);
	}

	public String getDateStamp()
	{
		return sDateStamp;
	}

	/**
	 * The bar code is capped at 30 characters, the same as the vendor name.
	 */
	public void setBarCode(String s)
	{
		if (s.length() <= 30)
			sBarCode = s;
		else
			sBarCode = s.substring(0, 30);
	}

	public String getBarCode()
	{
		return sBarCode;
	}

	public void setTimberlineOperator(String s) {
		if (s.length() <= 20)
			sTimberlineOperator = s;
		else
			sTimberlineOperator = s.substring(0, 20);
	}

	public String getTimberlineOperator() {
		return sTimberlineOperator;
	}

}
