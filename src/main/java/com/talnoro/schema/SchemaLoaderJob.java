/*
 * Eclipse job that loads a Schema from a file, a URL or a Reader. Each constructor stores a
 * provider that opens its source only when run calls it, so open failures are raised inside run
 * and turned into an error status. run parses through Schema.restoreState and keeps the result for
 * getSchema, which returns null until a run succeeds.
 */
package com.talnoro.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.lang.ThrowingProvider;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.InputSource;

public class SchemaLoaderJob extends Job {
    private ThrowingProvider<InputSource, IOException> stream;
    private Schema result;

    /**
     * The system ID is set to the file's URL so that the parser can resolve relative references
     * against the file's location.
     */
    SchemaLoaderJob(final File file) {
        super(GHMessages.SchemaLoaderJob_loadSchema1);
        // laziness due to FileNotFoundException
        this.stream = new ThrowingProvider<InputSource, IOException>() {
            @Override
            public InputSource get() throws IOException {
                InputSource result = new InputSource(new FileInputStream(file));
                result.setSystemId(file.toURI().toURL().toString());
                return result;
            }
        };
    }

    public SchemaLoaderJob(final URL url) {
        super(GHMessages.SchemaLoaderJob_loadSchema2);
        this.stream = new ThrowingProvider<InputSource, IOException>() {
            @Override
            public InputSource get() throws IOException {
                InputSource result = new InputSource(url.openStream());
                result.setSystemId(url.toString());
                return result;
            }
        };
    }

    /**
     * No system ID is set. getByteStream is null for a source made from a Reader, so the
     * try-with-resources below closes nothing and the caller keeps ownership of the reader.
     */
    public SchemaLoaderJob(final Reader is) {
        super(GHMessages.SchemaLoaderJob_loadSchema2);
        this.stream = new ThrowingProvider<InputSource, IOException>() {
            @Override
            public InputSource get() throws IOException {
                return new InputSource(is);
            }
        };
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {

        monitor.beginTask(GHMessages.SchemaLoaderJob_loadingSchema, IProgressMonitor.UNKNOWN);

        try {
            InputSource source = stream.get();
            // For file and URL sources this closes the opened byte stream once parsing ends,
            // whether it ends normally or by an exception.
            try (InputStream is = source.getByteStream()) {

                result = Schema.restoreState(source, monitor);
                return Status.OK_STATUS;
            }
        } catch (final Exception ex) {
            LoggerFactory.getLogger(SchemaLoaderJob.class.getName()).log(Level.ERROR, ex, "Failed to build schema");
            return new Status(IStatus.ERROR, "com.talnoro.common", ex.getMessage(), ex); //$NON-NLS-1$
        } finally {
            // Runs on every path, so the monitor is always marked finished.
            monitor.done();
        }
    }

    public Schema getSchema() {
        return this.result;
    }
}
