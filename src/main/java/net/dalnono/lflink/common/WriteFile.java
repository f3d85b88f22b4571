/*
 * Replaces a file's contents with the given text. Failures are logged at SEVERE rather than
 * thrown, so callers cannot tell whether the write happened.
 */
package net.dalnono.lflink.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WriteFile 
{	
	public static void write(String sPath, String sContent)
	{
	 	try
		{		 			
	        // Open the File
	        File oFile = new File(sPath);
	        
	        // Write to the File
	        BufferedWriter oWriter = new BufferedWriter(new FileWriter(oFile));
	        // FileWriter encodes the text with the platform default charset.
	        oWriter.write(sContent);
	        
	        // Cleanup
	        oWriter.close();
	    }
	    catch (Exception e)
		{
		    Logger.getLogger(WriteFile.class.getPackage().getName()).log(Level.SEVERE, "Cannot write file", e);
		}			
	}	
}
