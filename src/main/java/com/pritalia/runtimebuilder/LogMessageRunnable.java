/*
 * Shows a message in a modal error dialog titled with the page's title; like any SWT dialog it
 * must run on the UI thread, and run blocks until the dialog closes.
 */
package com.pritalia.runtimebuilder;

import org.eclipse.jface.dialogs.MessageDialog;

class LogMessageRunnable implements Runnable
{
	private final RuntimeBuilderWizardPage page;
	private final String msg;

	LogMessageRunnable(RuntimeBuilderWizardPage page, String msg)
	{
		this.page = page;
		this.msg = msg;
	}

	public void run()
	{
		// the wizard has closed by now: the dialog has no parent shell
		MessageDialog.openError(null, page.getTitle(), msg);
	}
}
