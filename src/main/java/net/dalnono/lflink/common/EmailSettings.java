package net.dalnono.lflink.common;

/**
 * Holds the SMTP values read by Config. Every field starts as an empty string, so unset keys are
 * never null.
 */
public class EmailSettings 
{
	// Member Vars
	private String sHost;
	private String sPort;
	private String sUser;
	private String sPass;
	private String sFrom;
	
	public EmailSettings()
	{
		// The empty user and password here are what makes Email skip authentication.
		clear();
	}
	
	public void clear()
	{
		sHost = "";
		sPort = "";
		sUser = "";
		sPass = "";
		sFrom = "";
	}

	/**
	 * @return the sHost
	 */
	public String getHost() 
	{
		return sHost;
	}

	/**
	 * @param sHost the sHost to set
	 */
	public void setHost(String sHost) 
	{
		this.sHost = sHost;
	}

	/**
	 * @return the sPort
	 */
	public String getPort() 
	{
		return sPort;
	}

	/**
	 * @param sPort the sPort to set
	 */
	public void setPort(String sPort) 
	{
		this.sPort = sPort;
	}

	/**
	 * @return the sUser
	 */
	public String getUser() 
	{
		return sUser;
	}

	/**
	 * @param sUser the sUser to set
	 */
	public void setUser(String sUser) 
	{
		this.sUser = sUser;
	}

	/**
	 * @return the sPass
	 */
	public String getPass() 
	{
		return sPass;
	}

	/**
	 * @param sPass the sPass to set
	 */
	public void setPass(String sPass) 
	{
		this.sPass = sPass;
	}

	/**
	 * @return the sFrom
	 */
	public String getFrom() 
	{
		return sFrom;
	}

	/**
	 * @param sFrom the sFrom to set
	 */
	public void setFrom(String sFrom) 
	{
		this.sFrom = sFrom;
	} 
}
