/*
 * Stand-in for the outside framework's event logger, which can't be had here. It writes each
 * event at INFO to the java.util.logging logger of the log's name, one line per event, with the
 * event's map as the record's parameter.
 */
package com.ibm.frameworks.industrial.solmgr;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SMEventLogger {

	public static void logInfo(String logName, HashMap<String, Object> eventData) {
		Logger.getLogger(logName).log(Level.INFO, "{0}", eventData);
	}
}
