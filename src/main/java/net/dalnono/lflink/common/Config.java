/*
 * Reads a sectioned text file once, when the object is built, into lists, maps and an
 * EmailSettings object that the getters hand out. load works through the lines as a state machine.
 * A bracketed header read while no section is open sets the state, and each following line is
 * stored according to that state. A blank line closes the section. Read errors propagate out of
 * the constructor.
 */
package net.dalnono.lflink.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Config 
{
	// Logging
	private Logger oLogger;
	
	// Config Settings
	private String sPathSJ = "";
	private ArrayList<String> rgsAddrSJ;
	private String sPathAP = "";
	private String sPathAPAge = "";
	private ArrayList<String> rgsAddrAP;
	private String sPathHR = "";
	/**
	 * Filled from [hr-required-forms]. Only the first three characters of each line are parsed, so
	 * "012 some text" gives 12. A shorter line, or one with a non-digit in those three characters,
	 * is logged and skipped.
	 */
	private ArrayList<Integer> rgbReqForms;
	/**
	 * Keyed by the company text exactly as written. A later line for the same company replaces the
	 * earlier list.
	 */
	private Map<String, ArrayList<Integer>> rghReqFormsByCompany;
	private ArrayList<String> rgsReportsHR;
	/**
	 * Keys come from [hr-report-recipient-...] headers and are upper-cased, so lookups must use
	 * upper case. Repeated sections for one company append to the same list.
	 */
	private Map<String, ArrayList<String>> rghAddrHR;
	private EmailSettings oEmailSettings;
	// Load States
	private final int STATE_NONE = 0;
	/**
	 * In the four path sections each line overwrites the value, so the last non-blank line of the
	 * section wins.
	 */
	private final int STATE_SJ_PATH = 1;
	private final int STATE_SJ_ADDR = 2;
	private final int STATE_AP_PATH = 3;
	private final int STATE_AP_PATH_AGE = 4;
	private final int STATE_AP_ADDR = 5;
	private final int STATE_HR_PATH = 6;
	private final int STATE_HR_FORMS = 7;
	private final int STATE_HR_FORMS_BY_COMPANY = 8;
	private final int STATE_HR_REPORTS = 9;
	private final int STATE_HR_ADDR = 10;
	private final int STATE_EMAIL = 11;
	
	//--------------------------
	// Constructor
	//--------------------------
	public Config(String sConfigFile) throws Exception
	{
		// Logging
		oLogger = Logger.getLogger(this.getClass().getName());

		// Setup
		rgsAddrSJ = new ArrayList<String>();
		rgsAddrAP = new ArrayList<String>();
		rgbReqForms = new ArrayList<Integer>();
		rghReqFormsByCompany = new HashMap<String, ArrayList<Integer>>();
		rgsReportsHR = new ArrayList<String>();
		rghAddrHR = new HashMap<String, ArrayList<String>>();
		oEmailSettings = new EmailSettings();
		
		// Load
		load(sConfigFile);
	}

	
	//--------------------------
	// Load Function
	//--------------------------
	private void load(String sConfigFile) throws Exception
	{
		int iState = STATE_NONE;
		// Set when a recipient header is parsed and kept for every address line of that section.
		String sCompany = "";
		
		// Open File
		BufferedReader in = new BufferedReader(new FileReader(sConfigFile));
		
		// Process Lines
		String sLine = in.readLine();
		while (sLine != null)
		{
			// Trim Line
			sLine = sLine.trim();
			
			if (sLine.startsWith("#"))
			{
				// Skip Comments
				sLine = in.readLine();
				// The continue skips the state logic, so a '#' line inside a section neither ends
				// it nor is stored as data.
				continue;
			}
			if (sLine.equals(""))
			{
				// Closing the section here is what lets the next non-blank line be read as a
				// header. Without a blank line between sections, a header is stored as data of the
				// open section.
				iState = STATE_NONE;
			}
			else if (iState == STATE_NONE)
			{
				// Get State
				if (sLine.toLowerCase().equals("[email-settings]"))
				{
					// Headers are compared after trimming and lower-casing. An unknown header
					// leaves the state at none, so the lines after it are only tested as headers
					// until a blank line.
					iState = STATE_EMAIL;
				}
				else if (sLine.toLowerCase().equals("[sj-report-path]"))
				{
					iState = STATE_SJ_PATH;
				}
				else if (sLine.toLowerCase().equals("[sj-report-recipients]"))
				{
					iState = STATE_SJ_ADDR;
				}
				else if (sLine.toLowerCase().equals("[ap-report-path]"))
				{
					iState = STATE_AP_PATH;
				}
				else if (sLine.toLowerCase().equals("[ap-report-age-path]"))
				{
					iState = STATE_AP_PATH_AGE;
				}
				else if (sLine.toLowerCase().equals("[ap-report-recipients]"))
				{
					iState = STATE_AP_ADDR;
				}
				else if (sLine.toLowerCase().equals("[hr-report-path]"))
				{
					iState = STATE_HR_PATH;
				}
				else if (sLine.toLowerCase().equals("[hr-required-forms]"))
				{
					iState = STATE_HR_FORMS;
				}
				else if (sLine.toLowerCase().equals("[hr-required-forms-by-company]"))
				{
					iState = STATE_HR_FORMS_BY_COMPANY;
				}
				else if (sLine.toLowerCase().equals("[hr-reports]"))
				{
					iState = STATE_HR_REPORTS;
				}
				else if (sLine.toLowerCase().startsWith("[hr-report-recipient-"))
				{
					try
					{
						// Example: "[hr-report-recipient-acme]" upper-cases and splits into "[HR",
						// "REPORT", "RECIPIENT", "ACME]". Dropping the last character of the
						// fourth part gives "ACME". With no fourth part, the index error is caught
						// and the state stays at none.
						String [] rgsParts = sLine.toUpperCase().split("-");
						sCompany = rgsParts[3].substring(0, rgsParts[3].length()-1);
						iState = STATE_HR_ADDR;
					}
					catch (Exception ei)
					{
						// Could not parse? Unknown state?
						oLogger.warning("Skipping " + sLine + " section, cannot parse");
					}
				}
			}
			else if (iState == STATE_SJ_PATH)
			{
				// SJ Report Path
				sPathSJ = sLine;
			}
			else if (iState == STATE_AP_PATH)
			{
				// AP Report Path
				sPathAP = sLine;
			}
			else if (iState == STATE_AP_PATH_AGE)
			{
				// AP Report Path for Age
				sPathAPAge = sLine;
			}
			else if (iState == STATE_HR_PATH)
			{
				// HR Report Path
				sPathHR = sLine;
			}
			else if (iState == STATE_HR_REPORTS)
			{
				// HR Report Name
				rgsReportsHR.add(sLine);
			}
			else if (iState == STATE_HR_ADDR)
			{
				// HR Report Address
				if (!rghAddrHR.containsKey(sCompany))
					rghAddrHR.put(sCompany, new ArrayList<String>());
				rghAddrHR.get(sCompany).add(sLine);
			}
			else if (iState == STATE_SJ_ADDR)
			{
				// SJ Report Address
				rgsAddrSJ.add(sLine);
			}
			else if (iState == STATE_AP_ADDR)
			{
				// AP Report Address
				rgsAddrAP.add(sLine);
			}
			else if (iState == STATE_HR_FORMS)
			{
				// Small Possibility of Failure
				try
				{ 
					// Parse Line (Must be 3 Numeric Digits)
					int bForm = Integer.parseInt(sLine.substring(0, 3));
					
					// Add Form to List
					rgbReqForms.add(bForm);
				}
				catch (Exception ei)
				{
					// Could not parse? Unknown state?
					oLogger.warning("Skipping form [" + sLine + "], error parsing");
				}		
			}
			else if (iState == STATE_HR_FORMS_BY_COMPANY)
			{
				// Small Possibility of Failure
				try
				{ 
					// Parse Line (Company-Form,Form,...)
					String [] rgsParts = sLine.split("-");
					// Example: "ACME-101,102" gives company "ACME" with forms 101 and 102. A line
					// without '-' fails on rgsParts[1] and is skipped. Text after a second '-' is
					// ignored.
					String sComp = rgsParts[0];
					String [] rgsForms = rgsParts[1].split(",");
					ArrayList<Integer> rgbForms = new ArrayList<Integer>();
					for (int i=0; i<rgsForms.length; i++)
					{
						// Entries are not trimmed, so "101, 102" fails on " 102". Any failing
						// entry drops the whole line, since the map is only updated after the
						// loop.
						int bForm = Integer.parseInt(rgsForms[i]);
						rgbForms.add(bForm);
					}						
					
					// Add Forms for Company
					rghReqFormsByCompany.put(sComp,rgbForms);
				}
				catch (Exception ei)
				{
					// Could not parse? Unknown state?
					oLogger.warning("Skipping form [" + sLine + "], error parsing");
				}						
			}
			else if (iState == STATE_EMAIL)
			{
				// Small Possibility of Failure
				try
				{ 
					// Keys are not trimmed, so "host = x" matches no key and is ignored without a
					// warning. Host, port and from are lower-cased, while user and pass keep their
					// case.
					String [] rgsEntries = sLine.split("=");
					// "host=" yields one part, because split drops trailing empty strings. A value
					// containing '=' yields more than two parts. Both are logged and skipped.
					if (rgsEntries.length != 2)
						throw new Exception();
					
					// Set the Value
					if (rgsEntries[0].toLowerCase().equals("host"))
						oEmailSettings.setHost(rgsEntries[1].toLowerCase().trim());
					else if (rgsEntries[0].toLowerCase().equals("port"))
						oEmailSettings.setPort(rgsEntries[1].toLowerCase().trim());
					else if (rgsEntries[0].toLowerCase().equals("user"))
						oEmailSettings.setUser(rgsEntries[1].trim());
					else if (rgsEntries[0].toLowerCase().equals("pass"))
						oEmailSettings.setPass(rgsEntries[1].trim());
					else if (rgsEntries[0].toLowerCase().equals("from"))
						oEmailSettings.setFrom(rgsEntries[1].toLowerCase().trim());							
				}
				catch (Exception ei)
				{
					// Could not parse? Unknown state?
					oLogger.warning("Skipping email setting [" + sLine + "], error parsing");
				}						
			}
			// Get Next Line
			sLine = in.readLine();			
		}
		
		// Close File
		in.close();
	}
	
	
	//------------------
	// Getter Functions
	//------------------
	public String getPathSJ()
	{ return sPathSJ; }
	
	/**
	 * Getters return the live field, not a copy, so changes a caller makes to a returned list or
	 * map are seen by every other caller.
	 */
	public ArrayList<String> getAddrSJ()
	{ return rgsAddrSJ; }
	
	public String getPathAP()
	{ return sPathAP; }
	
	public String getPathAPAge()
	{ return sPathAPAge; }
	
	public ArrayList<String> getAddrAP()
	{ return rgsAddrAP; }
	
	public String getPathHR()
	{ return sPathHR; }
	
	public Map<String, ArrayList<String>> getAddrHR()
	{ return rghAddrHR; }
	
	public ArrayList<String> getReportsHR()
	{ return rgsReportsHR; }
	
	public ArrayList<Integer> getReqForms()
	{ return rgbReqForms; }
	
	public Map<String, ArrayList<Integer>> getReqFormsByCompany()
	{ return rghReqFormsByCompany; }
	
	public EmailSettings getEmailSettings()
	{ return oEmailSettings; }
}
