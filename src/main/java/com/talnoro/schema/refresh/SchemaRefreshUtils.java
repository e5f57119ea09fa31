/*
 * Runs a schema refresh job either under a progress dialog or headlessly, depending on whether a
 * GUI parent is found and the caller is on the Swing event thread. refresh picks the parent from
 * the builder or from the current keyboard focus. The GUI path shows progress and afterwards a
 * problems dialog. The headless path schedules the job, blocks until it ends and logs the start
 * and the finish.
 */
package com.talnoro.schema.refresh;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IStatus;

public final class SchemaRefreshUtils {

	private SchemaRefreshUtils() {}

	public static void refresh(SchemaRefreshJob.Builder jobBuilder) {
		Component parent = X_getDialogParent(jobBuilder);

		// Both conditions are required, so a call from a worker thread takes the blocking, logged
		// path even when a parent exists.
		if (parent != null
		&& SwingUtilities.isEventDispatchThread()) {
			X_run(parent, jobBuilder);

		} else {
			X_run(jobBuilder);
		}
	}

	private static Component X_getDialogParent(SchemaRefreshJob.Builder jobBuilder) {

		// GUI mode is off when the command-line flag is set or the MIGRATION_TOOL system property
		// exists with any value; in that case no parent is returned and the refresh runs
		// headlessly.
		boolean isGuiMode = !GeneralUtils.COMMAND_LINE_FLAG && System.getProperty("MIGRATION_TOOL") == null; //$NON-NLS-1$
		if (isGuiMode) {
			return jobBuilder.m_parent != null
				? jobBuilder.m_parent
				: X_getFocusedComponent();

		} else {
			return null;
		}
	}

	private static Component X_getFocusedComponent() {
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component comp = focusManager.getFocusOwner();
		Window window = X_getWindowForComponent(comp);

		// A modal dialog yields null, which sends the refresh down the headless path instead of
		// parenting a progress dialog to it. A non-modal dialog becomes the parent itself rather
		// than its focused child.
		if (window instanceof Dialog) {
			final Dialog dialog = (Dialog) window;
			return dialog.isModal() ?
				null :
				dialog;

		} else {
			return comp;
		}
	}



	private static void X_run(Component parent, SchemaRefreshJob.Builder builder) {
		SchemaRefreshJob job = new SchemaRefreshJob(builder);
		JobInfo info = new JobInfo(
			GHMessages.SchemaRefreshUtils_refreshingSchema,
			GHMessages.SchemaRefreshUtils_refreshingSchemaName + job.getSourceDisplayName()+ '\"',
			null);

		ProgressDialogBuilder progBuilder = new ProgressDialogBuilder(info);
		progBuilder.parent(parent);
		progBuilder.delays(800, 0);
		ProgressDialog dialog = progBuilder.build();
		// The job's result and problems are read only after invokeAndWait returns.
		dialog.invokeAndWait(job);

		IStatus result = job.getResult();
		if (result != null) {
			String title = result.getMessage();
			ProblemsModel problemModel = job.getProblems();
			// A problems dialog appears only when the job reports at least one problem. An ERROR
			// severity selects the failed message and any other severity the completed one, while
			// the status message becomes the dialog title.
			if (problemModel != null && problemModel.getCount() > 0) {
				String message;
				if (result.getSeverity() == IStatus.ERROR) {
					message = GHMessages.SchemaRefreshUtils_schemaRefreshFailed;
				} else {
					message = GHMessages.SchemaRefreshUtils_schmaRefreshCompleted;
				}
				DefaultProblemsDialog problemsDialog = new DefaultProblemsDialog(JOptionPane.getFrameForComponent(parent), title, message, problemModel, null);
				GeneralGUIUtils.centreOnParent(problemsDialog, parent);
				problemsDialog.setVisible(true);
			}
		}
	}

	/**
	 * join blocks the calling thread until the job ends. On interruption a warning is logged, and
	 * the completion message is not logged.
	 */
	private static void X_run(SchemaRefreshJob.Builder builder) {
		SchemaRefreshJob job = new SchemaRefreshJob(builder);
		Logger log = LoggerFactory.getLogger(StaticSchemaProvider.class.getName());
		try {
			log.log(Level.INFO, GHMessages.SchemaRefreshUtils_refreshingSchema1 + job.getSourceDisplayName());
			job.schedule();
			job.join();
			log.log(Level.INFO, GHMessages.SchemaRefreshUtils_schemaRefresh);

		} catch (InterruptedException e) {
			log.log(Level.WARNING,
				e,
				GHMessages.SchemaRefreshUtils_exceptionOccurredDuringRefresh);
		}
	}

	/**
	 * Walks up the parent chain until it reaches a Frame or Dialog; a null component, or one with
	 * no such ancestor, gives null.
	 */
	private static Window X_getWindowForComponent(Component parentComponent) {
		if (parentComponent == null) {
			return null;

		} else if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
			return (Window)parentComponent;

		} else {
			return X_getWindowForComponent(parentComponent.getParent());
		}
	}

}
