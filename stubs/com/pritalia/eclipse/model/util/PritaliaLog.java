/*
 * Stand-in for the host IDE's log: writes to standard error.
 */
package com.pritalia.eclipse.model.util;

public class PritaliaLog
{
	public static void logError(Throwable t)
	{
		t.printStackTrace();
	}
}
