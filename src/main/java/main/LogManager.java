/*
 * Routes the program's log calls to the JDK global logger, mapping info, warning and error onto
 * the INFO, WARNING and SEVERE levels.
 */
package main;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogManager
{
	/**
	 * One logger is shared by all static methods and all callers.
	 */
	static Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	public static Logger getLogger()
	{
		return logger;
	}
	
	public static void info(String message, Class src)
	{
		logger.log(Level.INFO, message);
	}
	
	public static void warning(String message, Class src)
	{
		logger.log(Level.WARNING, message);
	}
	
	public static void error(String message, Class src)
	{
		logger.log(Level.SEVERE, message);
	}
	
	public static void log(Level level, String message, Class src)
	{
		logger.log(level, message);
	}
}
