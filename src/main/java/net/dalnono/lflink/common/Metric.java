package net.dalnono.lflink.common;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Named timers. Each array holds [start ms, or 0 when stopped; smoothed duration ms].
 */
public class Metric 
{
	// Member Vars
	private Logger oLogger;
	private Map<String, long[]> rghMetrics;
	
	//----------------------------
	//Constructor
	//----------------------------	
	public Metric()
	{
		// Logging
		oLogger = Logger.getLogger(this.getClass().getName());

		// Setup
		rghMetrics = new HashMap<String, long[]>();
	}
	
	//----------------------------	
	//Reset the Metrics
	//----------------------------	
	public void reset()
	{
		rghMetrics.clear();
	}
	
	//----------------------------	
	//Start the Timer
	//----------------------------	
	public void start(String sName)
	{
		long [] rglTimes;
		
		// Get current Time
		long lTime = System.currentTimeMillis();
		
		// Check if we need to add the metric
		if (!rghMetrics.containsKey(sName))
		{
			// A new timer is stored already started, so the check below sees a non-zero start and
			// records a zero-length lap.
			rghMetrics.put(sName, new long [] {lTime, 0});
		}

		// Get the array
		rglTimes = rghMetrics.get(sName);
		
		// Check if already started
		if (rglTimes[0] == 0)
		{	
			// Started
			rglTimes[0] = lTime;
			rghMetrics.put(sName, rglTimes);
		}
		else
		{
			// Already started, do nothing, or weight
			// in the average if the timer already has
			// a value. Either way, set the time.
			if (rglTimes[1] == 0)
			{
				rglTimes[1] = lTime - rglTimes[0];
			}
			else
			{
				// This is a running halving, not a true mean. Earlier laps 10 and 20, then 30,
				// give ((10+20)/2+30)/2 = 22, weighting recent laps most.
				rglTimes[1] = ( rglTimes[1] + (lTime-rglTimes[0]) ) / 2;
			}
			rglTimes[0] = lTime;
			rghMetrics.put(sName, rglTimes);
		}
	}
	
	//----------------------------	
	//Stop the Timer
	//----------------------------	
	public void stop(String sName)
	{
		// Get the Metric
		long [] rglTimes;
		
		// Get the Stop Time
		long lTime = System.currentTimeMillis();
		
		// Check for no metric
		if (!rghMetrics.containsKey(sName))
			return;

		// Get the array
		rglTimes = rghMetrics.get(sName);
		
		// Check if the Timer is not active
		if (rglTimes[0] == 0)
			return;
		
		// Stop the timer, and adjust length of timers
		if (rglTimes[1] == 0)
		{
			rglTimes[1] = lTime - rglTimes[0];
		}
		else
		{
			rglTimes[1] = ( rglTimes[1] + (lTime-rglTimes[0]) ) / 2;
		}
		// A start time of 0 marks the timer as stopped, so a second stop does nothing.
		rglTimes[0] = 0;
		rghMetrics.put(sName, rglTimes);
	}
	
	//----------------------------	
	//Get the active time for a metric
	//----------------------------	
	public long get(String sName)
	{
		long [] rglTimes;

		// Check if Invalid
		if (!rghMetrics.containsKey(sName))
		{	
			return 0;
		}
		
		// Get the Metric
		rglTimes = rghMetrics.get(sName);
		
		// Returns the smoothed duration, not the time elapsed since the timer started. An unknown
		// name gives 0.
		return rglTimes[1];
	}
	
	//----------------------------	
	//Dump Results to Info Log
	//----------------------------	
	public void dump()
	{
		long [] rglTimes;
		DecimalFormat oDF = new DecimalFormat("0.00");
		
		// Write a logging entry
		oLogger.info("Dumping metrics");
		
		// Step through metrics
		for (String sMetric : rghMetrics.keySet())
		{
			rglTimes = rghMetrics.get(sMetric);
			
			// Get Time Units
			String sUnits = "secs";
			// Converts milliseconds to seconds, moving to minutes and then hours above 60. For
			// example, 7,500,000 ms shows as 2.08 hours.
			double dTime = (double)rglTimes[1]/1000;
			if (dTime > 60)
			{
				dTime /= 60;
				sUnits = "mins";
				
				if (dTime > 60)
				{
					dTime /= 60;
					sUnits = "hours";
				}
			}
			
			// Log Metric
			oLogger.info("\t" + sMetric + " [" + oDF.format(dTime) + " " + sUnits + "]");
		}
	}
}
