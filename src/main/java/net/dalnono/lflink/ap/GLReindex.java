/*
 * Copies GL company, location and base values from Timberline into LaserFiche AP records, matched
 * by vendor and invoice number. The constructor does all the work. It first pulls GL rows from
 * Timberline into one list. It then opens LaserFiche and issues one GL update per row, unless the
 * run is a dry run. Timings go through the shared Metric, which is reset first and dumped at the
 * end, and any exception ends the run and is logged as severe.
 */
package net.dalnono.lflink.ap;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dalnono.lflink.common.Metric;

public class GLReindex {
	private final String LASERFICHE_DSN = "LASERFICHE_0";
	private final String LASERFICHE_USER = "sa";
	private final String LASERFICHE_PASS = System.getProperty("lflink.laserfiche.password");
	private final String TIMBERLINE_DSN = "TIMBERLINE";
	private final String TIMBERLINE_USER = "tluser";
	private final String TIMBERLINE_PASS = System.getProperty("lflink.timberline.password");
	
	public GLReindex(Metric oMetric,boolean bDryRun,int iLimit){
		Logger oLogger = null;
		try {
			ArrayList<String[]> arrMain = new ArrayList<String[]>();
			int iUpdated=0;
			// One Replica is reused for every row, and each pass overwrites all five GL fields
			// before the update.
			Replica oMain = new Replica();
			
			// setup metrics
			oLogger  = Logger.getLogger(this.getClass().getName());
			oMetric.reset();
			oMetric.start("GL Field Reindexing");

			oLogger.info("GL Field Reindexing Starting");

			if(bDryRun){
				oLogger.info("Dry run detected, skipping LaserFiche update");
			}

			LaserFiche oLF = new LaserFiche();
			// The loop runs once, so only DSN suffix _0 is read; the limit check would stop
			// further passes once iLimit rows are gathered, with 0 meaning no limit.
			for(int i = 0; i < 1; i++){
				Timberline oTL = new Timberline(oMetric);
				if(!oTL.connect(TIMBERLINE_DSN+"_"+i,TIMBERLINE_USER,TIMBERLINE_PASS)){
					throw new Exception("Timberline connect failed");
				}
				
				oMetric.start("Timberline DSN-["+TIMBERLINE_DSN+"_"+i+"] getGLList");
				oTL.getGLList(iLimit, arrMain);
				oMetric.stop("Timberline DSN-["+TIMBERLINE_DSN+"_"+i+"] getGLList");
				
				oTL.disconnect();
				if(iLimit!=0 && arrMain.size() >= iLimit){
					break;
				}
			}

			if(!oLF.connect(LASERFICHE_DSN,LASERFICHE_USER,LASERFICHE_PASS)){
				throw new Exception("LaserFiche connect failed");
			}

			// process timberline records
			for(int i = 0; i < arrMain.size(); i++){
				// Rows from getGLList are read as vendor, invoice, GL company, GL location, GL
				// base, in that order.
				oMain.setVendorNumber(arrMain.get(i)[0]);
				oMain.setInvoiceNumber(arrMain.get(i)[1]);
				oMain.setGLCompany(arrMain.get(i)[2]);
				oMain.setGLLocation(arrMain.get(i)[3]);
				oMain.setGLBase(arrMain.get(i)[4]);

	
				if(!bDryRun){
					oMetric.start("LaserFiche UpdateGL");
					// Both branches stop the timer so each start stays paired; a row that updates
					// nothing is skipped and not counted in iUpdated.
					if(!oLF.updateGL(oMain)){
						oMetric.stop("LaserFiche UpdateGL");
						continue;
					}else{
						oMetric.stop("LaserFiche UpdateGL");
					}
		
					iUpdated++;
				}
			}

			//cleanup
			oLF.disconnect();

			oLogger.info("Successfully updated ("+iUpdated+") GL entries");
			oMetric.stop("GL Field Reindexing");
			oMetric.dump();
			oLogger.info("GL Field Reindexing Finished");
		}catch(Exception e){
			oLogger.log(Level.SEVERE, "GL Field Reindexing caught exception", e);
		}
	}

}
