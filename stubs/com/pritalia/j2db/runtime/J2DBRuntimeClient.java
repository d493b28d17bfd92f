/*
 * Stand-in for the host IDE's runtime client: only the two flags that the plug-in reads, left at Java's defaults.
 */
package com.pritalia.j2db.runtime;

public class J2DBRuntimeClient
{
	public static boolean toggleFlag;
	public static int toggleMode;
}
