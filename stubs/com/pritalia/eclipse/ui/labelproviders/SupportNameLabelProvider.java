/*
 * Stand-in for the host IDE's name label provider: the name of a root object, a "none" text for anything else.
 */
package com.pritalia.eclipse.ui.labelproviders;

import com.pritalia.j2db.persistence.RootObjectMetaData;

import org.eclipse.jface.viewers.LabelProvider;

public class SupportNameLabelProvider extends LabelProvider
{
	public static final SupportNameLabelProvider INSTANCE_DEFAULT_NONE = new SupportNameLabelProvider();

	@Override
	public String getText(Object element)
	{
		return element instanceof RootObjectMetaData ? ((RootObjectMetaData)element).getName() : "<none>"; //$NON-NLS-1$
	}
}
