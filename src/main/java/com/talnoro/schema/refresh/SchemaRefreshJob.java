/*
 * Refreshes one or more schema sources as an Eclipse job that is configured and launched through
 * the nested Builder. The Builder collects distinct sources in insertion order. Its execute method
 * either runs the job under a progress dialog, when called on the event dispatch thread with a
 * usable parent, or schedules the job and blocks until it ends. The job walks each source, skips
 * those marked failed in the provider's GlobalRefreshState, and uses the refreshing set in that
 * state to keep the same ID from being refreshed twice at once. Warnings and errors gathered by a
 * handler become a problems model that sets the job status and drives the dialogs shown
 * afterwards.
 */
package com.talnoro.schema.refresh;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaStore;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.eclipse.core.internal.jobs.JobStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

public final class SchemaRefreshJob extends Job {
	public static final class Builder {
		final SchemaProvider m_provider;
		/**
		 * LinkedHashSet drops duplicate sources and keeps the order they were added, so the first
		 * one added supplies the job's display name.
		 */
		final Set<SchemaSource> m_sources = new LinkedHashSet<SchemaSource>();
		SchemaWarningHandler m_handler;
		boolean m_force;
		Component m_parent;

		/**
		 * The field is assigned before the null check, but a null provider still throws
		 * IllegalArgumentException, so no Builder exists without one.
		 */
		public Builder(SchemaProvider provider) {
			m_provider = provider;
			if (provider == null) {
				throw new IllegalArgumentException("Provider may not be null."); //TODO.NLS
			}
		}

		/**
		 * A null name is ignored, but a name the provider cannot map throws, unlike sourceId,
		 * which quietly drops unknown IDs.
		 */
		public Builder schemaName(String name) {
			if (name == null) {
				return this;
			}

			SchemaSource source = m_provider.getSourceBySchema(name);
			if (source == null) {
				throw new IllegalArgumentException("name given has no schema source mapping"); //TODO.NLS
			}

			m_sources.add(source);
			return this;
		}

		public Builder handler(SchemaWarningHandler handler) {
			m_handler = handler;
			return this;
		}

		public Builder force(boolean force) {
			m_force = force;
			return this;
		}

		public Builder source(SchemaSource source) {
			if (source == null) {
				return this;
			}

			m_sources.add(source);
			return this;
		}

		/**
		 * Each ID is passed to sourceId, so null or unknown IDs are skipped; a null collection
		 * itself throws NullPointerException in the loop.
		 */
		public Builder sourceIds(Collection<String> sourceIds) {
			for (String sourceId : sourceIds) {
				sourceId(sourceId);
			}
			return this;
		}

		public Builder sourceId(String sourceId) {
			if (sourceId == null) {
				return this;
			}

			SchemaSource source = m_provider.getSource(sourceId);
			if (source == null) {
				return this;
			}

			m_sources.add(source);
			return this;
		}

		public Builder parent(Component parent) {
			m_parent = parent;
			return this;
		}

		/**
		 * Returning on an empty set is required, because the job constructor reads the first
		 * source with iterator().next().
		 */
		public void execute() {
			if (m_sources.isEmpty()) {
				return;
			}

			SchemaRefreshJob job = new SchemaRefreshJob(this);

			Component parent = X_getDialogParent(this);
			// The progress dialog is used only on the event dispatch thread; any other caller
			// blocks in schedule and join with no UI.
			if (parent != null && SwingUtilities.isEventDispatchThread()) {
				X_run(parent, job);
			} else {
				X_run(job);
			}
		}

		/**
		 * Returns null when the focused window is a modal dialog, or when nothing has focus, which
		 * sends execute down the background path. A non-modal dialog is returned itself rather
		 * than the focused component inside it.
		 */
		private static Component X_getFocusedComponent() {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

			Window window = null;
			if (owner instanceof Window) {
				window = (Window) owner;
			} else if (owner != null) {
				window = SwingUtilities.getWindowAncestor(owner);
			}

			if (window instanceof Dialog) {
				Dialog d = (Dialog) window;
				return d.isModal() ? null : d;
			}

			return owner;
		}

		private static void X_run(Component parent, SchemaRefreshJob job) {
			JobInfo info = new JobInfo(GHMessages.SchemaRefreshUtils_refreshingSchema, GHMessages.SchemaRefreshUtils_refreshingSchemaName + job.getSourceDisplayName() + '"', null);
			ProgressDialogBuilder builder = new ProgressDialogBuilder(info);
			builder.parent(parent);
			builder.delays(800L, 0L);
			ProgressDialog d = builder.build();
			// invokeAndWait returns once the job has finished, so the result and problems read
			// next are final.
			d.invokeAndWait(job);

			IStatus result = job.getResult();
			// A cancelled run returns before building its problems model, so problems stays null
			// and no dialog appears.
			if (result != null && job.getProblems() != null) {
				String message = result.getMessage();
				ProblemsModel problems = job.getProblems();
				boolean isStoredProcIssue =false;
				// A fixed fragment of the no-root-message text is searched for in every report. It
				// counts only when the source the job last visited has a type whose display name
				// is "database".
				String errorCodeCheck = GHMessages.ExternalSchemaSource_noRootMsgDefined.substring(1, 11);
				for (Problem prob : problems.getAllProblems()) {
					if (prob.getReport().contains(errorCodeCheck)) {
						if (job.getCurrentSource() != null
								&& job.getCurrentSource().getType() != null
								&& "database".equals(job.getCurrentSource().getType().getDisplayName())) {//$NON-NLS-1$
						isStoredProcIssue = true;
					}
				}
				}
				// Dialogs are shown only when problems were recorded; a cancelled run leaves
				// problems null and is skipped above.
				if (problems.getCount() > 0) {
					// ERROR severity always shows the full problem list. For lesser severities,
					// the database case replaces the list with a single error message.
					if (result.getSeverity() == IStatus.ERROR) {
						String text = GHMessages.SchemaRefreshUtils_schemaRefreshFailed;
						DefaultProblemsDialog dialog = new DefaultProblemsDialog(parent, message, text, problems, null);
						GeneralGUIUtils.centreOnParent(dialog, parent);
						dialog.setVisible(true);
					} else {
						if(isStoredProcIssue){
							String text = GHMessages.SchemaRefreshUtils_schmaRefreshCompleted;
							GeneralGUIUtils.showErrorWithTitle(GHMessages.SchemaRefreshJob_noStoredProcedure, GHMessages.SchemaRefreshJob_noStoredProcedureTitle, null);
						}else{
							String text = GHMessages.SchemaRefreshUtils_schmaRefreshCompleted;
							DefaultProblemsDialog dialog = new DefaultProblemsDialog(parent, message, text, problems, null);
							GeneralGUIUtils.centreOnParent(dialog, parent);
							dialog.setVisible(true);
						}
					}
				}
			}
		}

		/**
		 * The background path only logs. If the wait is interrupted, a warning is logged and the
		 * method returns while the job may still be running.
		 */
		private static void X_run(SchemaRefreshJob job) {
			Logger l = LoggerFactory.getLogger(StaticSchemaProvider.class.getName());
			try {
				l.log(Level.INFO, GHMessages.SchemaRefreshUtils_refreshingSchema1 + job.getSourceDisplayName());
				job.schedule();
				job.join();
				l.log(Level.INFO, GHMessages.SchemaRefreshUtils_schemaRefresh);
			} catch (InterruptedException e) {
				l.log(Level.WARNING, e, GHMessages.SchemaRefreshUtils_exceptionOccurredDuringRefresh, new Object[0]);
			}
		}

		/**
		 * The command-line flag or the MIGRATION_TOOL system property forces the background path.
		 * Otherwise an explicit parent takes precedence over the focused component.
		 */
		private static Component X_getDialogParent(Builder b) {
			boolean cmdLine = GeneralUtils.COMMAND_LINE_FLAG;
			boolean migration = System.getProperty("MIGRATION_TOOL") != null; //$NON-NLS-1$

			if (cmdLine || migration) {
				return null;
			}

			return b.m_parent != null ? b.m_parent : X_getFocusedComponent();
		}
	}

	private final SchemaWarningHandler m_externalHandler;
	private final GlobalRefreshState m_refreshState;
	private final boolean m_force;
	private final String m_sourceDisplayName;
	private final Set<SchemaSource> m_sources;
	/**
	 * Set only when run completes the loop; it stays null after a cancel.
	 */
	private ProblemsModel problems;
	/**
	 * Written on the job's thread and read by X_run on the caller's thread, hence volatile.
	 */
	private volatile SchemaSource currentSouce;

	SchemaRefreshJob(Builder b) {
		super(GHMessages.SchemaRefreshJob_refreshSchema);
		// The failed and refreshing marks live in this state object from the provider, so they
		// outlast this job.
		m_refreshState = b.m_provider.getRefreshState();
		m_force = b.m_force;
		m_externalHandler = b.m_handler;

		// The Builder's own set is kept rather than a copy, so sources added to the Builder
		// afterwards would change this job's set.
		m_sources = b.m_sources;
		SchemaSource next = m_sources.iterator().next();
		String ret = next.getDisplayName();
		// Falls back to the source ID when the source has no display name.
		m_sourceDisplayName = ret != null ? ret : next.getID();

	}

	public String getSourceDisplayName() {
		return m_sourceDisplayName;
	}

	public ProblemsModel getProblems() {
		return problems;
	}

	public SchemaSource getCurrentSource() {
		return currentSouce;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A supplied handler is used as given. Otherwise a new one is built over this monitor, and
		// it accumulates problems for every source in the run.
		SchemaWarningHandler handler = m_externalHandler != null ? m_externalHandler : new SchemaWarningHandler(monitor);
		for (SchemaSource source : m_sources) {
			currentSouce = source;
			// Cancellation is checked before each source and returns at once, without building the
			// problems model.
			if (monitor.isCanceled()) {
				return new JobStatus(IStatus.CANCEL, this, GHMessages.SchemaRefreshJob_refreshCancel);
			}

			// Forcing clears the cached file, the schema, and any failed mark, and marks the
			// source stale, so a previously failed source is tried again.
			if (m_force) {
				SchemaStore.getSchemaStore().removeFile(source.getURI());
				SchemaStore.getSchemaStore().removeSchema(source.getID());
				m_refreshState.removeFailedSource(source.getID());
				source.setStale();
			}

			if (m_refreshState.isFailedSource(source.getID())) {
				// Ignore schemas that we know have failed. This will be because
				// we've either:
				// * tried and failed to refresh (note a user cancellation is
				// not recorded as a failure) or
				// * tried and failed to validate the refresh and user chose to
				// ignore.
				continue;
			}

			// The add fails if the ID is already being refreshed; that source is reported as a
			// warning and skipped rather than loaded twice.
			if (!m_refreshState.addRefreshingSource(source.getID())) {
				handler.addWarnings(source, Collections.singletonList(MessageFormat.format(GHMessages.SchemaRefreshJob_schemaIdRefreshed, source.getID())));
				continue;
			}

			try {
				//
				// If we've just been asked to refresh a particular schema, and
				// it fails to load, we can
				// fail now, and we don't need to progress futher.
				//
				// If we're refreshing all schemas, but one fails to load, we
				// want to add the schema to
				// the set or failed schemas and progress further. We could
				// check for that here, but I'd
				// prefer to have a common approach for schemas that were
				// specified directly by the user,
				// and ones that were just included because they came up in a
				// sweep.
				//
				refresh(handler, source);
			} catch (Throwable t) {
				// A cancellation anywhere in the cause chain stops the whole run and is not
				// recorded as a failure.
				if (isUserCancelled(t)) {
					// Trying to mimic the behaviour of
					// OperationCanceledException here. Might not be
					// perfect.
					return new JobStatus(IStatus.CANCEL, this, GHMessages.SchemaRefreshJob_refreshCancel);
				}

				// Marking the source failed makes later runs skip it until a forced refresh clears
				// the mark.
				m_refreshState.addFailedSource(source.getID());
				handler.addError(source, GHException.toString(t), t);
			} finally {
				// This runs even on the cancel return, so the ID never stays stuck in the
				// refreshing set.
				m_refreshState.removeRefreshingSource(source.getID());
			}
		}

		// Status follows the highest level present: any level-2 problem gives ERROR, otherwise any
		// level-1 gives WARNING, otherwise INFO. For example, one level-1 warning and no level-2
		// problems yields WARNING.
		problems = handler.toProblemsModel();
		if (problems.getCount() > 0) {
			if (!problems.getProblemsOfLevel(2).isEmpty()) {
				return new JobStatus(IStatus.ERROR, this, GHMessages.SchemaRefreshJob_refreshFailed);
			} else if (!problems.getProblemsOfLevel(1).isEmpty()) {
				return new JobStatus(IStatus.WARNING, this, GHMessages.SchemaRefreshJob_refreshCompletedWithWarnings);
			} else {
				return new JobStatus(IStatus.INFO, this, GHMessages.SchemaRefreshJob_refreshCompletedWithMessages);
			}
		}

		return new JobStatus(IStatus.OK, this, GHMessages.SchemaRefreshJob_refreshSuccess);
	}

	/**
	 * A null schema registers nothing. A loaded schema is added to the provider under the source
	 * ID, and its own warnings are copied into the handler.
	 */
	private void refresh(SchemaWarningHandler handler, SchemaSource source) throws Exception {
		Schema schema = source.refresh(handler);
		if (schema != null) {
			m_refreshState.getProvider().addSchema(source.getID(), schema);
			if (schema.getWarnings() != null && schema.getWarnings().size() > 0) {
				handler.addWarnings(source, schema.getWarnings());
			}
		}
	}

	/**
	 * Walks the cause chain: a RuntimeException wrapping an OperationCanceledException returns
	 * true, and reaching a null cause returns false.
	 */
	private static boolean isUserCancelled(Throwable e) {
		while (e != null) {
			if (e instanceof OperationCanceledException) {
				return true;
			}

			e = e.getCause();
		}

		return false;
	}
}
