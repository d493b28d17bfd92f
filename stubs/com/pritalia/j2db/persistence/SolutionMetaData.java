/*
 * Stand-in for the host IDE's metadata of a solution.
 */
package com.pritalia.j2db.persistence;

public class SolutionMetaData extends RootObjectMetaData
{
	public SolutionMetaData(String name)
	{
		super(name);
	}
}
