/*
 * Stand-in for the host IDE's flat tree content provider: the elements of an array input, one level, no children.
 */
package com.pritalia.eclipse.ui.dialogs;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class FlatTreeContentProvider extends ArrayContentProvider implements ITreeContentProvider
{
	public static final FlatTreeContentProvider INSTANCE = new FlatTreeContentProvider();

	public Object[] getChildren(Object parentElement)
	{
		return new Object[0];
	}

	public Object getParent(Object element)
	{
		return null;
	}

	public boolean hasChildren(Object element)
	{
		return false;
	}
}
