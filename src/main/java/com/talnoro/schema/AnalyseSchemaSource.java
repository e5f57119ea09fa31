/*
 * Contract for schema sources that can analyse their location to produce a schema, given an
 * analysis context and a progress monitor. Problems found during analysis are reported as
 * AnalysisProblem, whose problem source prints as the source's external reference.
 */
package com.talnoro.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.schema.spi.xsd.internal.AnalysisContext;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface that {@link SchemaSource}s must implement if they are able to
 * process a given location to generate a schema.
 */
public interface AnalyseSchemaSource extends SchemaSource {
	/**
	 * A problem raised during schema analysis; its type description is always the schema analysis
	 * problem message.
	 */
	public static class AnalysisProblem extends AbstractProblem {
		public AnalysisProblem(final AnalyseSchemaSource source, final String description, final int severity) {
			// The anonymous source reads getExternalReference each time toString is called, so it
			// reflects the reference at the moment it is displayed.
			super(new ProblemSource() {
				@Override
				public String toString() {
					return source.getExternalReference();
				}
			}, description, severity);
		}

		public AnalysisProblem(final ProblemSource source, final String description, final int severity) {
			super(source, description, severity);
		}

		@Override
		public String getTypeDescription() {
			return GHMessages.AnalyseSchemaSource_schemaAnalysisProblem;
		}
	}

	String getExternalReference();

	/**
	 * Perform the analysis of this SchemaSource
	 * @param context
	 * @param monitor
	 */
	public void analyseSource(AnalysisContext context, IProgressMonitor monitor);
}
