/*
 * Wizard page where the user picks a solution, a target directory and build options. startBuild
 * checks these inputs, asks once before replacing output already in the target, and then schedules
 * a RuntimeBuildJob. copyTree and copyFile copy directory trees file by file. For files the
 * wizard's isNativeLib accepts, on some platforms copyFile also runs an external process, and a
 * failure of that process is reported through showMessage on the UI thread. Every label, dialog
 * text, output file name and process argument comes from a string table that the static
 * initializer fills once.
 */
package com.pritalia.runtimebuilder;

import com.pritalia.eclipse.core.PritaliaModel;
import com.pritalia.eclipse.core.PritaliaModelManager;
import com.pritalia.eclipse.model.util.PritaliaLog;
import com.pritalia.eclipse.ui.dialogs.FlatTreeContentProvider;
import com.pritalia.eclipse.ui.labelproviders.SupportNameLabelProvider;
import com.pritalia.eclipse.ui.views.TreeSelectViewer;
import com.pritalia.j2db.persistence.RootObjectMetaData;
import com.pritalia.j2db.persistence.SolutionMetaData;
import com.pritalia.j2db.runtime.J2DBRuntimeClient;
import com.pritalia.j2db.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.grouplayout.GroupLayout;
import org.eclipse.swt.layout.grouplayout.LayoutStyle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class RuntimeBuilderWizardPage extends WizardPage
{

	private TreeSelectViewer solutionViewer;
	Text targetText;
	private BuildOptionsComposite options;
	final RuntimeBuilderWizard builderWizard;

	/**
	 * Page name and title are entries 21 and 20 of the string table, which the static initializer
	 * has filled before any constructor runs.
	 */
	protected RuntimeBuilderWizardPage(RuntimeBuilderWizard builderWizard)
	{
		super(strings[21]);
		this.builderWizard = builderWizard;
		setTitle(strings[20]);
	}

	/**
	 * Builds the labels, the solution picker, the target text with its browse button and the
	 * options composite, places them with a GroupLayout, and registers the container with
	 * setControl. The picker shows the repository's solutions and preselects the active project's
	 * solution if there is one.
	 */
	public void createControl(final Composite parent)
	{
		boolean toggleFlag = J2DBRuntimeClient.toggleFlag;
		Composite container = new Composite(parent, SWT.NONE);

		Label selectLabel = new Label(container, SWT.NONE);
		selectLabel.setText(strings[3]);

		Label targetLabel = new Label(container, SWT.NONE);
		targetLabel.setText(strings[2]);

		solutionViewer = new TreeSelectViewer(container, SWT.NONE);
		solutionViewer.setButtonText(strings[1]);
		solutionViewer.setTitleText(strings[0]);
		solutionViewer.setName(strings[4]);
		solutionViewer.setContentProvider(FlatTreeContentProvider.INSTANCE);
		solutionViewer.setLabelProvider(SupportNameLabelProvider.INSTANCE_DEFAULT_NONE);
		try
		{
			// 43 is the repository type of solutions
			solutionViewer.setInput(PritaliaModel.getDeveloperRepository().getRootObjectMetaDatasForType(43));
		}
		catch (Exception e1)
		{
			// A failure to load the solutions is only logged, and the page still opens with a
			// picker that has no input.
			PritaliaLog.logError(e1);
		}

		// Preselection needs both an active project and its solution metadata. Otherwise nothing
		// is selected, and startBuild reports the missing choice.
		if (PritaliaModelManager.getPritaliaModelManager().getPritaliaModel().getActiveProject() != null)
		{
			SolutionMetaData solutionMetaData = PritaliaModelManager.getPritaliaModelManager().getPritaliaModel().getActiveProject().getSolutionMetaData();
			if (solutionMetaData != null)
			{
				solutionViewer.setSelection(new StructuredSelection(solutionMetaData));
			}
		}

		Control combo = solutionViewer.getControl();

		targetText = new Text(container, SWT.BORDER);

		Button targetButton = new Button(container, SWT.NONE);
		targetButton.setText(strings[1]);

		options = new BuildOptionsComposite(container, SWT.NONE);

		// Horizontally, the labels form one right-aligned column, and the picker and the
		// text-plus-button row form the next; the options composite spans the full width.
		// Vertically, the rows stack as picker row, target row, a fixed 35-pixel gap, then the
		// options.
		GroupLayout groupLayout = new GroupLayout(container);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.TRAILING).add(
			groupLayout.createSequentialGroup().addContainerGap().add(
				groupLayout.createParallelGroup(GroupLayout.LEADING).add(options, GroupLayout.PREFERRED_SIZE, 468, Short.MAX_VALUE).add(
					groupLayout.createSequentialGroup().add(
						groupLayout.createParallelGroup(GroupLayout.TRAILING).add(selectLabel).add(targetLabel)).addPreferredGap(LayoutStyle.RELATED).add(
						groupLayout.createParallelGroup(GroupLayout.LEADING).add(
							groupLayout.createSequentialGroup().add(
								groupLayout.createParallelGroup(GroupLayout.LEADING).add(targetText, GroupLayout.PREFERRED_SIZE, 276, Short.MAX_VALUE)).addPreferredGap(
								LayoutStyle.RELATED).add(groupLayout.createParallelGroup(GroupLayout.TRAILING).add(targetButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))).add(
							combo, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)).addContainerGap()))));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.LEADING).add(
			groupLayout.createSequentialGroup().addContainerGap().add(
				groupLayout.createParallelGroup(GroupLayout.BASELINE).add(selectLabel).add(combo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(
				groupLayout.createParallelGroup(GroupLayout.LEADING).add(targetButton).add(targetText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE).add(targetLabel)).add(35, 35, 35).add(options, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addContainerGap()));

		container.setLayout(groupLayout);

		setControl(container);

		targetButton.addSelectionListener(new BrowseButtonListener(this, parent.getShell()));
		if (J2DBRuntimeClient.toggleMode != 0) J2DBRuntimeClient.toggleFlag = !toggleFlag;
	}

	/**
	 * Returns false, and schedules nothing, when no solution is chosen, the target text is empty,
	 * or the user declines to replace existing output. A failed options check only shows a
	 * warning, and its result is passed to the job as runJar.
	 */
	public boolean startBuild()
	{
		IStructuredSelection selection = (IStructuredSelection)solutionViewer.getSelection();
		RootObjectMetaData solutionMetaData = selection.isEmpty() ? null : (RootObjectMetaData)selection.getFirstElement();
		if (solutionMetaData == null)
		{
			MessageDialog.openError(getShell(), strings[17], strings[10]);
			return false;
		}
		if (targetText.getText() == null || "".equals(targetText.getText()))
		{
			MessageDialog.openError(getShell(), strings[17], strings[12]);
			return false;
		}
		boolean runJar = options.validate();
		if (!runJar)
		{
			MessageDialog.openWarning(getShell(), strings[6], strings[9]);
		}
		String dirToExport = targetText.getText();
		// overwrite stays true once the user agrees, so the || skips every later prompt. At most
		// one question is asked, and it comes before anything is deleted, so a refusal leaves the
		// directory untouched. Example: if entries 13 and 7 both exist, the first triggers the
		// question and the second is then deleted without asking.
		boolean overwrite = false;
		File j2dbJar = new File(dirToExport, strings[13]);
		if (j2dbJar.exists())
		{
			overwrite = overwrite || MessageDialog.openQuestion(getShell(), strings[5], strings[19]);
			if (!overwrite) return false;
			j2dbJar.delete();
		}
		File j2dbClientJar = new File(dirToExport, strings[18]);
		if (j2dbClientJar.exists())
		{
			overwrite = overwrite || MessageDialog.openQuestion(getShell(), strings[5], strings[19]);
			if (!overwrite) return false;
			j2dbClientJar.delete();
		}
		File j2dbNativePlugin = new File(dirToExport, strings[11]);
		if (j2dbNativePlugin.exists())
		{
			overwrite = overwrite || MessageDialog.openQuestion(getShell(), strings[5], strings[19]);
			if (!overwrite) return false;
			j2dbNativePlugin.delete();
		}
		File j2dbversion = new File(dirToExport, strings[7]);
		if (j2dbversion.exists())
		{
			overwrite = overwrite || MessageDialog.openQuestion(getShell(), strings[5], strings[19]);
			if (!overwrite) return false;
			j2dbversion.delete();
		}
		File libdir = new File(dirToExport, strings[16]);
		if (libdir.exists())
		{
			overwrite = overwrite || MessageDialog.openQuestion(getShell(), strings[5], strings[19]);
			if (!overwrite) return false;
			libdir.delete();
		}
		File depFile = new File(dirToExport, strings[8]);
		if (depFile.exists())
		{
			overwrite = overwrite || MessageDialog.openQuestion(getShell(), strings[5], strings[19]);
			if (!overwrite) return false;
			depFile.delete();
		}

		File j2dbJnlpFile = new File(dirToExport, strings[15]);
		if (j2dbJnlpFile.exists())
		{
			overwrite = overwrite || MessageDialog.openQuestion(getShell(), strings[5], strings[19]);
			if (!overwrite) return false;
			j2dbJnlpFile.delete();
		}
		// The job is named from entry 14 plus the solution name. setUser(true) marks it as
		// user-initiated, so the platform shows its progress to the user.
		WorkspaceJob runtimeBuildJob = new RuntimeBuildJob(this, strings[14] + solutionMetaData.getName() + "", dirToExport, solutionMetaData, runJar); //$NON-NLS-1$
		runtimeBuildJob.setUser(true);
		runtimeBuildJob.schedule();
		return true;
	}

	void showMessage(final String msg)
	{
		// syncExec runs the runnable on the UI thread and blocks the caller until it finishes, so
		// this method can be called from a worker thread.
		Display.getDefault().syncExec(new LogMessageRunnable(this, msg));
	}

	/**
	 * Returns true only if every entry was copied, and stops at the first failure, leaving
	 * anything already copied in place. A plain file goes to copyFile. It returns false when src
	 * equals dst, when src is missing, or when dst exists as a file. A directory that is empty, or
	 * whose listing fails, gives true once dst exists.
	 */
	boolean copyTree(File src, File dst)
	{
		if (src.equals(dst)) return false;
		if (!src.exists()) return false;
		if (!src.isDirectory()) return copyFile(src, dst);
		if (dst.exists())
		{
			if (!dst.isDirectory()) return false;
		}
		else if (!dst.mkdirs()) return false;

		boolean res = true;
		File[] files = src.listFiles();
		if (files != null && files.length > 0)
		{
			for (int x = 0; x < files.length; x++)
			{
				if (files[x].isDirectory())
				{
					// Skipping the child equal to dst stops a copy into a subdirectory of src from
					// copying its own output again without end. Example: copying /a into /a/b
					// skips /a/b.
					if (!files[x].equals(dst))
					{
						res = res && copyTree(files[x], new File(dst, files[x].getName()));
						if (!res) return false;
					}
				}
				else
				{
					res = res && copyFile(files[x], new File(dst, files[x].getName()));
					if (!res) return false;
				}
			}
		}
		return res;
	}

	/**
	 * Reads to the end of the stream in the platform default charset and returns the lines joined
	 * with no separators. On a read error it logs the error and returns the text read so far.
	 */
	private String readStream(InputStream is)
	{
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		catch (Exception e)
		{
			PritaliaLog.logError(e);
		}
		return sb.toString();
	}

	/**
	 * Replaces dst with a byte copy of src, creating parent directories first when dst is new.
	 * Returns false when dst cannot be created or anything fails before the bytes are copied.
	 */
	private boolean copyFile(File src, File dst)
	{
		try
		{
			if (dst.exists())
			{
				dst.delete();
				if (J2DBRuntimeClient.toggleFlag) dst.getParentFile().mkdirs();
			}
			else
			{
				dst.getParentFile().mkdirs();
			}
			if (!dst.createNewFile()) return false;

			FileInputStream fis = null;
			FileOutputStream fos = null;
			FileChannel source = null;
			FileChannel destination = null;
			// Errors thrown before the copy finishes return false. Errors from the later process
			// step are only logged, and the method still returns true.
			boolean copied = false;
			try
			{
				fis = new FileInputStream(src);
				fos = new FileOutputStream(dst);
				source = fis.getChannel();
				destination = fos.getChannel();
				destination.transferFrom(source, 0, source.size());
				copied = true;

				//On Mac and Linux, make sure all native libs in lib dir and subdirs are executable
				if ((Utils.getPlatform() == 3 || Utils.isAppleMacOS()) && builderWizard.isNativeLib(dst.getName()))
				{
					// The process is built from entries 22 and 25 plus the file's absolute path.
					// Its standard output is read and dropped, and its error text goes into the
					// message. A non-zero exit is reported but does not fail the copy.
					Process p = Runtime.getRuntime().exec(new String[] { strings[22], strings[25], dst.getAbsolutePath() });
					readStream(p.getInputStream());
					String err = readStream(p.getErrorStream());
					p.waitFor();
					if (p.exitValue() != 0)
					{
						showMessage(strings[23] + dst.getAbsolutePath() + strings[24] + err);
					}
				}
			}
			catch (Exception e)
			{
				PritaliaLog.logError(e);
				if (!copied) return false;
			}
			finally
			{
				// Each close has its own try, so a failing close cannot skip the others. Close
				// errors are ignored.
				try
				{
					if (source != null) source.close();
				}
				catch (Exception e)
				{
				}
				try
				{
					if (destination != null) destination.close();
				}
				catch (Exception e)
				{
				}
				try
				{
					if (fis != null) fis.close();
				}
				catch (Exception e)
				{
				}
				try
				{
					if (fos != null) fos.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
			PritaliaLog.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Table of 26 entries read by index throughout this class, so the position of each entry must
	 * not change.
	 */
	private static final String[] strings;
	static
	{
		// decodes the string table, one entry per pass
		String[] strs = new String[26];
		String stringAt = ""; //$NON-NLS-1$
		int i = -1;
		// Each pass XORs every char of the current entry with one of five masks, chosen by the
		// char's position modulo 5, and then stores the result. i starts at -1, so the first pass
		// takes the default branch and fills index 0. Case k fills index k + 1 and moves i on, and
		// case 24 fills index 25 and ends the loop.
		decode : while (true)
		{
			int stringId = i;
			char[] chars = stringAt.toCharArray();
			int x = 0;
			while (x < chars.length)
			{
				int mask;
				switch (x % 5)
				{
					case 0 :
						mask = 5;
						break;
					case 1 :
						mask = 75;
						break;
					case 2 :
						mask = 79;
						break;
					case 3 :
						mask = 27;
						break;
					default :
						mask = 9;
						break;
				}
				chars[x] = (char)(chars[x] ^ mask);
				x++;
			}

			String tmp = new String(chars).intern();
			switch (stringId)
			{
				case 0 :
					strs[1] = tmp;
					stringAt = ""; i = 1; break; //$NON-NLS-1$
				case 1 :
					strs[2] = tmp;
					stringAt = ""; i = 2; break; //$NON-NLS-1$
				case 2 :
					strs[3] = tmp;
					stringAt = ""; i = 3; break; //$NON-NLS-1$
				case 3 :
					strs[4] = tmp;
					stringAt = ""; i = 4; break; //$NON-NLS-1$
				case 4 :
					strs[5] = tmp;
					stringAt = ""; i = 5; break; //$NON-NLS-1$
				case 5 :
					strs[6] = tmp;
					stringAt = ""; i = 6; break; //$NON-NLS-1$
				case 6 :
					strs[7] = tmp;
					stringAt = ""; i = 7; break; //$NON-NLS-1$
				case 7 :
					strs[8] = tmp;
					stringAt = ""; i = 8; break; //$NON-NLS-1$
				case 8 :
					strs[9] = tmp;
					stringAt = ""; i = 9; break; //$NON-NLS-1$
				case 9 :
					strs[10] = tmp;
					stringAt = ""; i = 10; break; //$NON-NLS-1$
				case 10 :
					strs[11] = tmp;
					stringAt = ""; i = 11; break; //$NON-NLS-1$
				case 11 :
					strs[12] = tmp;
					stringAt = ""; i = 12; break; //$NON-NLS-1$
				case 12 :
					strs[13] = tmp;
					stringAt = ""; i = 13; break; //$NON-NLS-1$
				case 13 :
					strs[14] = tmp;
					stringAt = ""; i = 14; break; //$NON-NLS-1$
				case 14 :
					strs[15] = tmp;
					stringAt = ""; i = 15; break; //$NON-NLS-1$
				case 15 :
					strs[16] = tmp;
					stringAt = ""; i = 16; break; //$NON-NLS-1$
				case 16 :
					strs[17] = tmp;
					stringAt = ""; i = 17; break; //$NON-NLS-1$
				case 17 :
					strs[18] = tmp;
					stringAt = ""; i = 18; break; //$NON-NLS-1$
				case 18 :
					strs[19] = tmp;
					stringAt = ""; i = 19; break; //$NON-NLS-1$
				case 19 :
					strs[20] = tmp;
					stringAt = ""; i = 20; break; //$NON-NLS-1$
				case 20 :
					strs[21] = tmp;
					stringAt = ""; i = 21; break; //$NON-NLS-1$
				case 21 :
					strs[22] = tmp;
					stringAt = ""; i = 22; break; //$NON-NLS-1$
				case 22 :
					strs[23] = tmp;
					stringAt = ""; i = 23; break; //$NON-NLS-1$
				case 23 :
					strs[24] = tmp;
					stringAt = ""; i = 24; break; //$NON-NLS-1$
				case 24 :
					strs[25] = tmp;
					break decode;
				default :
					strs[0] = tmp;
					stringAt = ""; i = 0; break; //$NON-NLS-1$
			}
		}
		strings = strs;
	}
}
