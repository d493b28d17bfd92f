/*
 * Stand-in for the host IDE's tree select viewer: a read-only combo; the button and dialog texts that it lacks are kept on the combo.
 */
package com.pritalia.eclipse.ui.views;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TreeSelectViewer extends ComboViewer
{
	public TreeSelectViewer(Composite parent, int style)
	{
		super(parent, style | SWT.READ_ONLY);
	}

	public void setButtonText(String text)
	{
		getControl().setData("buttonText", text); //$NON-NLS-1$
	}

	public void setTitleText(String text)
	{
		getControl().setToolTipText(text);
	}

	public void setName(String name)
	{
		getControl().setData("name", name); //$NON-NLS-1$
	}
}
