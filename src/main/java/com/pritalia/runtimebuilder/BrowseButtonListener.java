/*
 * Lets the user pick the export folder: a Browse click opens a native folder chooser that starts
 * at the page's current target text and writes the chosen path back into that text.
 */
package com.pritalia.runtimebuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

class BrowseButtonListener extends SelectionAdapter
{
	private final RuntimeBuilderWizardPage page;
	private final Shell shell;

	BrowseButtonListener(RuntimeBuilderWizardPage page, Shell shell)
	{
		this.page = page;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setFilterPath(page.targetText.getText());
		String dir = dialog.open();
		// Cancel gives null, so the target stays as it was.
		if (dir != null)
		{
			page.targetText.setText(dir);
		}
	}
}
