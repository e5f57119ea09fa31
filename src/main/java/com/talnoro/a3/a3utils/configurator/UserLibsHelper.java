package com.talnoro.a3.a3utils.configurator;

/**
 * Gets the user libs dir if it's set, either as an env var (USER_LIBS_OVERRIDE) 
 * or as a system property (com.ibm.rational.rit.userlibs)
 */
public class UserLibsHelper
{
	private static String USER_LIBS_DIR_PROP = "com.ibm.rational.rit.userlibs";
	private static String USER_LIBS_OVERRIDE_ENV_VAR = "USER_LIBS_OVERRIDE";
	
	public static final String USER_LIBS_DIR_NAME = "UserLibs";
	
	private static String userLibsDir = null;
	private static boolean resolved = false;
	
	public synchronized static String getUserLibsDir()
	{
		// Resolved once per JVM, even when the result is null.
		if (resolved) return userLibsDir;
		
		// The environment variable takes precedence over the system property.
		String dir = System.getenv(USER_LIBS_OVERRIDE_ENV_VAR);
		if (dir == null)
		{
			dir = System.getProperty(USER_LIBS_DIR_PROP);
		}
		
		resolved = true;
		userLibsDir = dir;		
		return userLibsDir;
	}
	
}
