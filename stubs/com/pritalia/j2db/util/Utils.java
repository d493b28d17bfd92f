/*
 * Stand-in for the host IDE's utilities: the platform checks that the plug-in calls, from os.name.
 */
package com.pritalia.j2db.util;

public class Utils
{
	public static int getPlatform()
	{
		return System.getProperty("os.name").startsWith("Linux") ? 3 : 0; //$NON-NLS-1$
	}

	public static boolean isAppleMacOS()
	{
		return System.getProperty("os.name").startsWith("Mac"); //$NON-NLS-1$
	}
}
