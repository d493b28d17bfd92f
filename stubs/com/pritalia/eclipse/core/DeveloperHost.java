/*
 * Stands in for the IDE that hosts the plug-in: starts the framework and workspace, opens the runtime builder wizard.
 * Usage: DeveloperHost <workspace folder> <installation folder>
 */
package com.pritalia.eclipse.core;

import com.pritalia.runtimebuilder.RuntimeBuilderWizard;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.launch.Framework;

public class DeveloperHost
{
	public static void main(String[] args) throws Exception
	{
		Framework framework = startFramework(new File(args[0]), new File(args[1]));
		try
		{
			Display display = new Display();
			new WizardDialog(null, new RuntimeBuilderWizard()).open();
			while (!Job.getJobManager().isIdle() || display.readAndDispatch())
			{
				if (!display.readAndDispatch()) Thread.sleep(20);
			}
			display.dispose();
		}
		finally
		{
			framework.stop();
			framework.waitForStop(10000);
		}
	}

	// starts the framework on the workspace folder and opens each of its folders, .metadata aside, as a project
	public static Framework startFramework(File workspace, File install) throws Exception
	{
		Map config = new HashMap();
		config.put("osgi.instance.area", workspace.toURI().toString()); //$NON-NLS-1$
		config.put("osgi.install.area", install.toURI().toString()); //$NON-NLS-1$
		config.put("org.osgi.framework.storage", new File(workspace, ".metadata/.framework").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("org.osgi.framework.storage.clean", "onFirstInit"); //$NON-NLS-1$ //$NON-NLS-2$
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		File[] folders = workspace.listFiles();
		for (int i = 0; i < folders.length; i++)
		{
			if (folders[i].isDirectory() && !".metadata".equals(folders[i].getName())) //$NON-NLS-1$
			{
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(folders[i].getName());
				if (!project.exists()) project.create(null);
				project.open(null);
			}
		}
		return framework;
	}
}
