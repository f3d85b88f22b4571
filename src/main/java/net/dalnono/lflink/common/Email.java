/*
 * Sends one plain-text message over SMTP to a list of recipients. The public sendEmail turns host,
 * port and optional credentials into mail properties and an Authenticator. The private overload
 * then builds the session and message and sends it. Failures are logged, never thrown.
 */
package net.dalnono.lflink.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Email 
{
	public static void sendEmail(String sHost, String sPort, String sUser, String sPass, String sFrom, ArrayList<String> rgsTo, String sSubject, String sMessage)
	{
		Authenticator auth = null;
	 	
	 	// Settings
	 	Properties props = System.getProperties();
	 	// These go into the JVM-wide system properties, so they stay set after the call returns.
	 	props.put("mail.smtp.host", sHost);
		props.put("mail.smtp.port", sPort);
	 	
		// Authentication is turned on only when both user and password are non-empty.
		if (!sUser.equals("") && !sPass.equals(""))
		{
		 	props.put("mail.smtp.auth", "true");
		 	auth = new Authenticator() 
			{
				@Override
	        	public PasswordAuthentication getPasswordAuthentication() 
				{
	            	return new PasswordAuthentication(sUser, sPass);
	        	}
	    	};
		}
		
	 	sendEmail(props, auth, sFrom, rgsTo, sSubject, sMessage, "text/plain");
	}
	
	private static void sendEmail(Properties props, Authenticator auth, String sFrom, ArrayList<String> rgsTo, 
								  String sSubject, String sMessage, String sMIME)
	{
	 	try
		{		 	
		 	// Datestamp Format
	    	DateFormat oSDF = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a" );
	 	
			// Create Session
			Session s = Session.getInstance(props, auth);
			
			// Construct Visible Message
			Message message = new MimeMessage(s);
			message.setFrom(new InternetAddress(sFrom));
			
			// Multiple Recipients
			for (int i=0; i<rgsTo.size(); i++)
			{
				// An invalid address throws here; the catch below then logs it and nothing is sent
				// to anyone.
				InternetAddress to = new InternetAddress(rgsTo.get(i));
				message.addRecipient(Message.RecipientType.TO, to);
			}
			
			// The subject gets " - " plus the current time as month/day/year and a 12-hour clock
			// with an AM/PM marker.
			message.setSubject(sSubject +  " - " + oSDF.format( new Date() ));
			message.setContent(sMessage, sMIME);
			message.setSentDate( new Date() );
				
			// Send Message
			Transport.send(message);
	    }
	    catch (Exception e)
		{
		    // Logged at WARNING under the package logger; the caller gets no sign of failure.
		    Logger.getLogger(Email.class.getPackage().getName()).log(Level.WARNING, "Error sending email", e);
		}			
	}
	
	/**
	 * Manual test that sends one message without authentication, because user and password are
	 * empty.
	 */
	public static void main(String [] args)
	{
		// Initialization
		String sFrom="someone@mail.example";
		String sTo="someone@mail.example";
		String sHost="mail";
		String sPort="25";
		String sUser="";
		String sPass="";			
		
		String sSubject="Test Subject";
		String sMessage="Test Body";
		
		ArrayList<String> rgsTo = new ArrayList<String>();
		rgsTo.add(sTo);
		
		sendEmail(sHost, sPort, sUser, sPass, sFrom, rgsTo, sSubject, sMessage);
	}	
}
