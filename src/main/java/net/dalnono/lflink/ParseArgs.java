/*
 * Turns command-line tokens into a map: tokens not starting with "--" are ignored, and a token
 * without "=" maps its name to Boolean true.
 */
package net.dalnono.lflink;

import java.util.HashMap;
import java.util.Map;

public class ParseArgs {
	/**
	 * Parse the command line arguments passed into the application.
	 */
	@SuppressWarnings("unchecked")
	static public Map<String, Object> Parse(String[] args) {
		Map<String, Object> oReturn = new HashMap();

		for (int i = 0; i < args.length; i++) {
			String sArg = args[i];

			if (sArg.startsWith("--")) {
				int iIndex = sArg.indexOf("=");

				if (iIndex == -1) {
					oReturn.put(sArg.substring(2), true);
				} else {
					// Splits at the first "=", so --a=b=c maps a to b=c.
					oReturn.put(sArg.substring(2, iIndex), sArg.substring(iIndex + 1));
				}
			}
		}

		return oReturn;
	}
}
