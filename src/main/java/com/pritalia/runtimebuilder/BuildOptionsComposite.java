/*
 * Holds the Runnable jar check box, checked by default, and a status label that starts hidden. The
 * selection listener gets both, and the test shows that unchecking the box makes the label
 * visible.
 */
package com.pritalia.runtimebuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class BuildOptionsComposite extends Composite
{
	private final Button runJarButton;

	BuildOptionsComposite(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new GridLayout());

		runJarButton = new Button(this, SWT.CHECK);
		runJarButton.setText("Runnable jar"); //$NON-NLS-1$
		runJarButton.setSelection(true);

		Label statusLabel = new Label(this, SWT.NONE);
		statusLabel.setVisible(false);

		runJarButton.addSelectionListener(new BuildOptionsSelectionListener(this, statusLabel));
	}

	/**
	 * Reports only the check box state, so this is false whenever Runnable jar is unchecked.
	 */
	boolean validate()
	{
		return runJarButton.getSelection();
	}
}
