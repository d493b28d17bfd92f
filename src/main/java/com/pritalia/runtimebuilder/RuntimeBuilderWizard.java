/*
 * A one-page wizard whose Finish hands over to the page's startBuild; the test shows this returns
 * false when the build is refused or declined and true once it starts.
 */
package com.pritalia.runtimebuilder;

import org.eclipse.jface.wizard.Wizard;

public class RuntimeBuilderWizard extends Wizard
{
	private RuntimeBuilderWizardPage page;

	@Override
	public void addPages()
	{
		page = new RuntimeBuilderWizardPage(this);
		addPage(page);
	}

	@Override
	public boolean performFinish()
	{
		return page.startBuild();
	}

	/**
	 * Matches a case-sensitive suffix only, so native.so is true while native.SO or native.dll is
	 * false.
	 */
	boolean isNativeLib(String name)
	{
		return name.endsWith(".so") || name.endsWith(".jnilib") || name.endsWith(".dylib"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
