/*
 * Gathers schema problems and external-URI access failures during schema work so they can be shown
 * as one text report or as a ProblemsModel. The add methods file each message under a schema name
 * through addProblem: info is level 0, warnings 1 and errors 2. URI failures are kept separately,
 * one per failed URI. toString and toProblemsModel only read this state, so they can be called at
 * any point. Progress reporting and cancel checks go to a monitor that is never null.
 */
package com.talnoro.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.progressmonitor.ProgressMonitors;
import com.talnoro.utils.GeneralUtils;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides a way to collect schema warnings and failures to access external schema URIs.
 */
public class SchemaWarningHandler {

    /**
     * Keyed by schema name in first-seen order, which sets the order of the report. A key is only
     * created when a problem is added, so every entry holds at least one problem.
     */
    private final Map<String, Set<SchemaProblem>> problems = new LinkedHashMap<String, Set<SchemaProblem>>();
    /**
     * Keyed by the failed URI, so a second failure for the same URI keeps the first recorded
     * source.
     */
    private final Map<URI, URIConnectionFailure> uriConnectionFailures = new HashMap<URI, URIConnectionFailure>();
    private final IProgressMonitor monitor;

    public SchemaWarningHandler() {
        this(null);
    }

    /**
     * @param monitor
     *            the monitor to forward progress updates to.
     */
    public SchemaWarningHandler(IProgressMonitor monitor) {
        // A null monitor is replaced by the one ProgressMonitors.isInterrupted() returns, so
        // subTask and isCanceled can call it without a null check.
        this.monitor = monitor == null ? ProgressMonitors.isInterrupted() : monitor;
    }

    public void subTask(String name) {
        this.monitor.subTask(name);
    }

    public boolean isCanceled() {
        return this.monitor.isCanceled();
    }

    public void addWarnings(SchemaSource schemaSource, Collection<String> warnings) {
        addWarnings(getDisplayName(schemaSource), warnings);
    }

    public void addError(SchemaSource schemaSource, String message, Throwable t) {
        addError(getDisplayName(schemaSource), message, t);
    }

    private static String getDisplayName(SchemaSource schemaSource) {
        final String dn = schemaSource.getDisplayName();
        // Falls back to the source ID when no display name is set.
        return dn == null ? schemaSource.getID() : dn;
    }

    public void addWarnings(Schema schema, Collection<String> warnings) {
        addWarnings(schema.getName(), warnings);
    }

    public void addWarnings(String schemaName, Collection<String> warnings) {
        // Returns early so that no empty entry is created for the schema, which would otherwise
        // raise the schema count in the title.
        if (schemaName == null || warnings == null || warnings.isEmpty()) {
            return;
        }

        for (String message : warnings) {
            addProblem(schemaName, 1, message, null);
        }
    }

    public void addURLConnectionFailure(URI uriFailed, URI sourceURI) {
        URIConnectionFailure failedURIConn = new URIConnectionFailure(uriFailed, sourceURI);
        // A null failed URI is dropped, and only the first failure for a given URI is kept.
        if (uriFailed != null && !this.uriConnectionFailures.containsKey(uriFailed)) {
            this.uriConnectionFailures.put(uriFailed, failedURIConn);
        }
    }

    @Override
    public String toString() {
        // Returns null rather than an empty string when nothing was recorded.
        if (this.uriConnectionFailures.isEmpty() && this.problems.isEmpty()) {
            return null;
        }

        StringBuilder b = new StringBuilder();

        appendTitle(b);

        appendUriConnectionFailures(b);

        appendWarnings(b);

        return b.toString();
    }

    public ProblemsModel toProblemsModel() {
        ProblemsModel result = new ProblemsModel();
        for (URIConnectionFailure uriConnectionFailure : this.uriConnectionFailures.values()) {
            // Each URI failure becomes a level-1 problem whose source is the formatted referring
            // URI, which may be null. These always come before the per-schema problems.
            final SchemaProblem problem = new SchemaProblem(1, GHMessages.SchemaWarningHandler_schemaImport, format(uriConnectionFailure), uriConnectionFailure.getSourceURIString());
            result.addProblem(problem);
        }
        for (Map.Entry<String, Set<SchemaProblem>> entry : this.problems.entrySet()) {
            for (SchemaProblem problem : entry.getValue()) {
                result.addProblem(problem);
            }
        }
        return result;
    }

    private void appendTitle(StringBuilder b) {
        // The total counts every stored problem, including those whose report is blank and is left
        // out of the body, plus one per URI failure.
        int total = getTotalSchemaWarnings();
        total += this.uriConnectionFailures.size();
        // The singular form is used only when exactly one schema has problems. For example,
        // schemas with 3 and 2 problems plus 1 URI failure give the plural form with arguments 2
        // and 6. With only URI failures, the plural form shows 0 schemas.
        if (this.problems.size() == 1) {
            b.append(MessageFormat.format(GHMessages.SchemaWarningHandler_schemaWarning, total));
        } else {
            b.append(MessageFormat.format(GHMessages.SchemaWarningHandler_schemasWarning, problems.size(), total));
        }
        b.append("\r\n\r\n"); //$NON-NLS-1$
    }

    private void appendUriConnectionFailures(StringBuilder b) {
        if (!this.uriConnectionFailures.isEmpty()) {
            b.append(GHMessages.SchemaWarningHandler_notAccessUrlWarning + "\r\n\r\n"); //$NON-NLS-1$
            for (URIConnectionFailure uriConnectionFailure : this.uriConnectionFailures.values()) {
                b.append(format(uriConnectionFailure));
            }
            b.append("\r\n"); //$NON-NLS-1$
        }
    }

    private String format(URIConnectionFailure uriConnectionFailure) {
        StringBuffer buffer = new StringBuffer();

        if (uriConnectionFailure.getSourceURIString() != null) {
            buffer.append(MessageFormat.format(GHMessages.SchemaWarningHandler_notAccess_SourceURI,
                    uriConnectionFailure.getFailedURIString(),
                    uriConnectionFailure.getSourceURIString()));
        } else {
            buffer.append(MessageFormat.format(GHMessages.SchemaWarningHandler_notAccess_noSourceURI,
                    uriConnectionFailure.getFailedURIString()));
        }

        // The message ends with the cache path derived from the failed URI, which
        // ExternalSchemaCacheDirectory computes.
        final String s = ExternalSchemaCacheDirectory.getCachePathForNamespace(uriConnectionFailure.getFailedURI());
        buffer.append(MessageFormat.format(GHMessages.SchemaWarningHandler_notAccessReason, s));
        return buffer.toString();
    }

    private void appendWarnings(StringBuilder b) {
        if (!this.problems.isEmpty()) {
            for (Map.Entry<String, Set<SchemaProblem>> sw : this.problems.entrySet()) {
                // The header count is the full set size, even though blank reports in it are
                // skipped below.
                b.append(MessageFormat.format(GHMessages.SchemaWarningHandler_warnForSchema, sw.getValue().size(), sw.getKey()));

                final Set<SchemaProblem> problems = sw.getValue();
                for (SchemaProblem problem : problems) {
                    if (StringUtils.isNotBlank(problem.getReport())) {
                        b.append(problem.getReport()).append("\r\n"); //$NON-NLS-1$
                    }
                }

                b.append("\r\n"); //$NON-NLS-1$
            }
        }
    }

    private int getTotalSchemaWarnings() {
        int total = 0;
        for (Map.Entry<String, Set<SchemaProblem>> sw : this.problems.entrySet()) {
            total += sw.getValue().size();
        }
        return total;
    }

    private static class URIConnectionFailure {

        private final URI m_failedURI;
        private final URI m_sourceURI;

        public URIConnectionFailure(URI failedURI, URI sourceURI) {
            m_failedURI = failedURI;
            m_sourceURI = sourceURI;
        }

        public String getFailedURIString() {
            if (m_failedURI != null) {
                return GeneralUtils.formatURIString(m_failedURI.toString());
            }

            return null;
        }

        public URI getFailedURI() {
            return m_failedURI;
        }

        public String getSourceURIString() {
            if (m_sourceURI != null) {
                return GeneralUtils.formatURIString(m_sourceURI.toString());
            }

            return null;
        }
    }

    /**
     * SchemaProblem does not override equals or hashCode, so a LinkedHashSet of them never merges
     * two problems. A message added twice is listed twice.
     */
    static class SchemaProblem implements Problem {
        private final int level;
        private final String type;
        private final String report;
        final String source;
        private final Throwable cause;

        public SchemaProblem(int level, String type, final String report, final String source) {
            this(level, type, report, source, null);
        }

        public SchemaProblem(int level, String type, final String report, final String source, final Throwable cause) {
            this.level = level;
            this.type = type;
            this.report = report;
            this.source = source;
            this.cause = cause;
        }

        public int getLevel() {
            return level;
        }

        @Override
        public String getTypeDescription() {
            return type;
        }

        @Override
        public String getReport() {
            // The explicit report takes precedence over the message of the cause. If neither is
            // present, the result is null and appendWarnings skips the problem.
            if (report != null) {
                return report;
            } else if (cause != null && cause.getMessage() != null) {
                return cause.getMessage();
            } else {
                return null;
            }
        }

        public ProblemSource getSource() {
            // Each call returns a new ProblemSource whose only behaviour is that toString gives
            // the stored source name.
            return new ProblemSource() {
                @Override
                public String toString() {
                    return source;
                }
            };
        }

        @Override
        public Throwable getCause() {
            return cause;
        }
    }

    public void addInfo(String location, String message) {
        addProblem(location, 0, message, null);
    }

    public void addWarning(String location, String message) {
        addProblem(location, 1, message, null);
    }

    public void addWarning(SchemaSource source, String message, Exception e) {
        addProblem(getDisplayName(source), 1, message, e);
    }

    public void addError(String location, String message, Throwable t) {
        addProblem(location, 2, message, t);
    }

    public void addError(String location, String message) {
        addError(location, message, null);
    }

    private void addProblem(String schemaName, int level, String message, Throwable t) {
        Set<SchemaProblem> target = getOrCreateProblems(schemaName);
        target.add(new SchemaProblem(level, GHMessages.SchemaWarningHandler_schemaProblem, message, schemaName, t));
    }

    private Set<SchemaProblem> getOrCreateProblems(String schemaName) {
        Set<SchemaProblem> target = problems.get(schemaName);
        if (target == null) {
            // The new set is assigned inside the put call. A LinkedHashSet keeps problems in the
            // order they were added.
            problems.put(schemaName, target = new LinkedHashSet<SchemaProblem>());
        }
        return target;
    }

}
