/*
 * Stand-in for the host IDE's repository metadata of a root object: its name, and equality by it.
 */
package com.pritalia.j2db.persistence;

public class RootObjectMetaData
{
	private final String name;

	public RootObjectMetaData(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj != null && obj.getClass() == getClass() && name.equals(((RootObjectMetaData)obj).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
}
