/*
 * Stand-in for the host IDE's model, its developer repository and its solution projects: the solutions are the open projects
 * of the Eclipse workspace, and the active one is named by the system property pritalia.activeSolution.
 */
package com.pritalia.eclipse.core;

import com.pritalia.j2db.persistence.RootObjectMetaData;
import com.pritalia.j2db.persistence.SolutionMetaData;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class PritaliaModel
{
	public static final int SOLUTIONS = 43;

	public static PritaliaModel getDeveloperRepository()
	{
		return PritaliaModelManager.getPritaliaModelManager().getPritaliaModel();
	}

	public RootObjectMetaData[] getRootObjectMetaDatasForType(int type)
	{
		ArrayList solutions = new ArrayList();
		if (type == SOLUTIONS)
		{
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (int i = 0; i < projects.length; i++)
			{
				if (projects[i].isOpen()) solutions.add(new SolutionMetaData(projects[i].getName()));
			}
		}
		return (RootObjectMetaData[])solutions.toArray(new RootObjectMetaData[solutions.size()]);
	}

	public PritaliaProject getActiveProject()
	{
		String name = System.getProperty("pritalia.activeSolution"); //$NON-NLS-1$
		if (name == null || name.length() == 0) return null;
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.isOpen() ? new PritaliaProject(project.getName()) : null;
	}

	// the host's solution project: its solution has the project's name
	public static class PritaliaProject
	{
		private final String name;

		PritaliaProject(String name)
		{
			this.name = name;
		}

		public SolutionMetaData getSolutionMetaData()
		{
			return new SolutionMetaData(name);
		}
	}
}
