/*
 * Exercises the wizard against a running OSGi framework and SWT display. The class fixture builds
 * a temporary workspace and installation and starts the host once; each test then opens a fresh
 * non-blocking wizard dialog and finds its controls in the widget tree. Message dialogs opened by
 * Finish are answered by the answer runnable, which polls on a display timer, because
 * performFinish blocks inside the dialog's event loop. Build jobs run in the background, so tests
 * that build wait for the job manager to go idle while pumping the display.
 */
package com.pritalia.runtimebuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pritalia.eclipse.core.DeveloperHost;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

// drives the wizard as the host opens it: solutions alpha and beta (beta active), an installation with a nested native lib
public class RuntimeBuilderWizardTest
{
	/**
	 * Shared by all tests and never cleaned between them, so files that one test builds under root
	 * stay for the next. install also serves as a target that already exists.
	 */
	private static File root, install;
	private static Framework framework;
	private static Display display;
	private RuntimeBuilderWizard wizard;
	private WizardDialog dialog;
	private RuntimeBuilderWizardPage page;
	/**
	 * Image of the last message dialog that answer handled; JUnit makes a new instance for each
	 * test, so it starts at null, which the assertions rely on.
	 */
	private Image shownImage;
	private String pressed;
	private String buttonLabel;
	// answers the next message dialog with the button of buttonLabel (or closes it when it has none) and keeps its image
	private final Runnable answer = new Runnable()
	{
		public void run()
		{
			Shell[] shells = display.getShells();
			for (int i = 0; i < shells.length; i++)
			{
				// A JFace window keeps itself as its shell's data, which is how a message dialog
				// is told apart from the wizard's own shell.
				if (shells[i].getData() instanceof MessageDialog && shells[i].isVisible())
				{
					shownImage = ((MessageDialog)shells[i].getData()).getImage();
					Control button = find(shells[i], Button.class, SWT.PUSH, buttonLabel);
					// With no button of that label the shell is closed instead, and shownImage is
					// still recorded.
					if (button == null) shells[i].close();
					else
					{
						pressed = buttonLabel;
						// Sending Selection runs the dialog's own button handler, so it closes
						// with that button's result, just as a click would.
						button.notifyListeners(SWT.Selection, new Event());
					}
					// Returns after one dialog, so each scheduled answer handles exactly one; a
					// later dialog needs another timerExec.
					return;
				}
			}
			// No dialog yet: poll again in 100 ms, so an answer scheduled before Finish can also
			// catch a dialog that a background job opens later.
			display.timerExec(100, this);
		}
	};

	@BeforeClass
	public static void startHost() throws Exception
	{
		root = Files.createTempDirectory("runtimebuilder").toFile(); //$NON-NLS-1$
		install = new File(root, "install"); //$NON-NLS-1$
		write(new File(root, "workspace/alpha/a.txt")); //$NON-NLS-1$
		write(new File(root, "workspace/beta/b.txt")); //$NON-NLS-1$
		write(new File(install, "runtime.txt")); //$NON-NLS-1$
		write(new File(install, "lib/native.so")); //$NON-NLS-1$
		// Must be set before any wizard opens, because the active solution is read from this
		// property.
		System.setProperty("pritalia.activeSolution", "beta"); //$NON-NLS-1$ //$NON-NLS-2$
		// Starting the host opens each workspace folder as a project, so alpha and beta become the
		// two solutions.
		framework = DeveloperHost.startFramework(new File(root, "workspace"), install); //$NON-NLS-1$
		display = new Display();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		display.dispose();
		framework.stop();
		framework.waitForStop(10000);
	}

	@Before
	public void openWizard()
	{
		wizard = new RuntimeBuilderWizard();
		dialog = new WizardDialog(null, wizard);
		// Without blocking, open returns at once, and each test keeps running on the UI thread
		// while the wizard stays open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (RuntimeBuilderWizardPage)wizard.getStartingPage();
	}

	@After
	public void closeWizard()
	{
		// A negative delay cancels an answer that is still pending, so a poll left by one test
		// does not fire in the next.
		display.timerExec(-1, answer);
		dialog.close();
	}

	@Test
	public void pageListsSolutionsAndSelectsTheActiveOne()
	{
		Combo combo = (Combo)find(page.getControl(), Combo.class, SWT.NONE, null);
		// Both workspace folders appear in order, and the framework's .metadata folder does not.
		assertArrayEquals(new String[] { "alpha", "beta" }, combo.getItems()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("beta", combo.getText()); //$NON-NLS-1$
	}

	@Test
	public void browseCancelKeepsTarget()
	{
		page.targetText.setText(install.getPath());
		final boolean[] escaped = new boolean[1];
		// The folder chooser is modal and its open blocks, so the Escape keys are posted from a
		// timer that fires inside its event loop.
		display.timerExec(1500, new Runnable()
		{
			public void run()
			{
				escaped[0] = true;
				Event event = new Event();
				event.keyCode = event.character = SWT.ESC;
				event.type = SWT.KeyDown;
				display.post(event);
				event.type = SWT.KeyUp;
				display.post(event);
			}
		});
		// The first push button in the page's widget tree is taken to be Browse.
		find(page.getControl(), Button.class, SWT.PUSH, null).notifyListeners(SWT.Selection, new Event());
		// Proves the timer fired before the click returned, so the chooser really opened.
		assertTrue(escaped[0]);
		assertEquals(install.getPath(), page.targetText.getText());
	}

	@Test
	public void uncheckingRunnableJarShowsStatus()
	{
		BuildOptionsComposite options = (BuildOptionsComposite)find(page.getControl(), BuildOptionsComposite.class, SWT.NONE, null);
		Label status = (Label)find(options, Label.class, SWT.NONE, null);
		assertFalse(status.getVisible());
		uncheckRunnableJar();
		assertTrue(status.getVisible());
		assertFalse(options.validate());
	}

	@Test
	public void finishRefusesWithoutSolutionOrTargetAndAsksOverExistingTarget()
	{
		Combo combo = (Combo)find(page.getControl(), Combo.class, SWT.NONE, null);
		// Case 1: no solution selected and a fresh target folder; an error dialog is expected and
		// Finish returns false.
		combo.deselectAll();
		page.targetText.setText(new File(root, "unused").getPath()); //$NON-NLS-1$
		assertFinish(false, IDialogConstants.OK_LABEL, display.getSystemImage(SWT.ICON_ERROR));

		combo.select(0);
		// Case 2: a solution is selected but the target is empty, which again gives an error.
		page.targetText.setText(""); //$NON-NLS-1$
		assertFinish(false, IDialogConstants.OK_LABEL, display.getSystemImage(SWT.ICON_ERROR));

		// Case 3: the target already exists; the question is answered No, no image is expected,
		// and the installation must be left untouched.
		page.targetText.setText(install.getPath());
		assertFinish(false, IDialogConstants.NO_LABEL, null);
		assertEquals(IDialogConstants.NO_LABEL, pressed);
		assertTrue(new File(install, "runtime.txt").exists()); //$NON-NLS-1$
	}

	@Test
	public void finishBuildsRuntimeAndSolution() throws Exception
	{
		File target = new File(root, "build/full"); //$NON-NLS-1$
		page.targetText.setText(target.getPath());
		// Runnable jar is checked by default, so this build copies the installation and then
		// solution beta.
		assertTrue(wizard.performFinish());
		waitForJobs();
		assertTrue(new File(target, "runtime.txt").isFile()); //$NON-NLS-1$
		assertTrue(new File(target, "lib/native.so").isFile()); //$NON-NLS-1$
		assertTrue(new File(target, "beta/b.txt").isFile()); //$NON-NLS-1$

		target = new File(root, "build/solution"); //$NON-NLS-1$
		page.targetText.setText(target.getPath());
		uncheckRunnableJar();
		// With the box unchecked, Finish first shows a warning, which is answered OK, and still
		// returns true.
		assertFinish(true, IDialogConstants.OK_LABEL, display.getSystemImage(SWT.ICON_WARNING));
		waitForJobs();
		// Only the solution folder is written when no runnable jar is built.
		assertArrayEquals(new String[] { "beta" }, target.list()); //$NON-NLS-1$
		assertTrue(new File(target, "beta/b.txt").isFile()); //$NON-NLS-1$
	}

	@Test
	public void copyTreeRefusesItselfAndMissingSource() throws Exception
	{
		// copyTree is expected to refuse a folder copied onto itself, a missing source, and a
		// folder that holds a symbolic link to nothing.
		assertFalse(page.copyTree(install, install));
		assertFalse(page.copyTree(new File(root, "missing"), new File(root, "copy"))); //$NON-NLS-1$ //$NON-NLS-2$
		File dir = Files.createTempDirectory(root.toPath(), null).toFile();
		Files.createSymbolicLink(new File(dir, "link").toPath(), new File("none").toPath()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(page.copyTree(dir, new File(root, "copy"))); //$NON-NLS-1$
	}

	@Test
	public void failedCopyReachesTheUser() throws Exception
	{
		File blocker = new File(root, "blocker"); //$NON-NLS-1$
		write(blocker);
		// blocker is a plain file, so no folder can be made below it and the first copy fails.
		page.targetText.setText(new File(blocker, "out").getPath()); //$NON-NLS-1$
		// Finish opens no dialog here; the pending answer keeps polling and answers the error
		// dialog that the failing job shows while waitForJobs pumps events.
		assertFinish(true, IDialogConstants.OK_LABEL, null);
		waitForJobs();
		assertSame(display.getSystemImage(SWT.ICON_ERROR), shownImage);
	}

	private void assertFinish(boolean result, String buttonLabel, Image image)
	{
		this.buttonLabel = buttonLabel;
		// The timer must be set before performFinish, since the dialog it answers opens and blocks
		// inside that call.
		display.timerExec(100, answer);
		assertEquals(result, wizard.performFinish());
		assertSame(image, shownImage);
	}

	private void uncheckRunnableJar()
	{
		Button check = (Button)find(page.getControl(), Button.class, SWT.CHECK, null);
		check.setSelection(false);
		// setSelection sends no Selection event in SWT, so the listener is run by hand as a click
		// would run it.
		check.notifyListeners(SWT.Selection, new Event());
	}

	private void waitForJobs() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		// Loops while jobs run or events are still pending, for at most 60 s. The readAndDispatch
		// in the condition already handles one event, and the body sleeps 10 ms only when no event
		// is left.
		while ((!Job.getJobManager().isIdle() || display.readAndDispatch()) && System.currentTimeMillis() < end)
		{
			if (!display.readAndDispatch()) Thread.sleep(10);
		}
		// A build still running after the timeout fails the test here.
		assertTrue(Job.getJobManager().isIdle());
	}

	private static Control find(Control control, Class type, int style, String text)
	{
		// Searches depth-first, parent before children. All bits of style must be set, so SWT.NONE
		// matches any style; a non-null text works only when searching for a Button, because the
		// control is cast to Button.
		if (type.isInstance(control) && (control.getStyle() & style) == style && (text == null || text.equals(((Button)control).getText())))
		{
			return control;
		}
		Control[] children = control instanceof Composite ? ((Composite)control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++)
		{
			Control found = find(children[i], type, style, text);
			if (found != null) return found;
		}
		return null;
	}

	private static void write(File file) throws Exception
	{
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		// Each file holds its own name as content, so a.txt contains the text a.txt.
		writer.write(file.getName());
		writer.close();
	}
}
