/*
 * Copies the build output in a background workspace job. With runJar set, the whole installation
 * folder goes into the target first; then the chosen solution's project folder goes into a
 * subfolder named after the solution. Each copy goes through the page's copyTree, and the first
 * one that returns false stops the job, reports through the page and ends it with an error status.
 */
package com.pritalia.runtimebuilder;

import com.pritalia.j2db.persistence.RootObjectMetaData;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

class RuntimeBuildJob extends WorkspaceJob
{
	private final RuntimeBuilderWizardPage page;
	private final String dirToExport;
	private final RootObjectMetaData solutionMetaData;
	private final boolean runJar;

	RuntimeBuildJob(RuntimeBuilderWizardPage page, String name, String dirToExport, RootObjectMetaData solutionMetaData, boolean runJar)
	{
		super(name);
		this.page = page;
		this.dirToExport = dirToExport;
		this.solutionMetaData = solutionMetaData;
		this.runJar = runJar;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor)
	{
		File target = new File(dirToExport);
		if (runJar)
		{
			File installDir = new File(Platform.getInstallLocation().getURL().getPath());
			if (!page.copyTree(installDir, target)) return failed(installDir, target);
		}
		// For solution beta this is the on-disk folder of workspace project beta, which is copied
		// to target/beta.
		File solutionDir = ResourcesPlugin.getWorkspace().getRoot().getProject(solutionMetaData.getName()).getLocation().toFile();
		File solutionTarget = new File(target, solutionMetaData.getName());
		if (!page.copyTree(solutionDir, solutionTarget)) return failed(solutionDir, solutionTarget);
		return Status.OK_STATUS;
	}

	/**
	 * Builds one message naming both absolute paths, shows it through the page and puts the same
	 * text into the job's ERROR status.
	 */
	private IStatus failed(File src, File dst)
	{
		String msg = "Could not copy " + src.getAbsolutePath() + " to " + dst.getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
		page.showMessage(msg);
		return new Status(IStatus.ERROR, "com.pritalia.runtimebuilder", msg); //$NON-NLS-1$
	}
}
