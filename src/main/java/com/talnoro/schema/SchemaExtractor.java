package com.talnoro.schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * SchemaExtractor is an org.eclipse.core.runtime.jobs.Job that is responsible
 * for creating a schema from a file or URL.
 */
public class SchemaExtractor extends Job {

	private File m_inputSchemaFile;
	private URL m_inputSchemaURL;
	private Schema m_schema;

	/**
	 * Constructs a Schema Extractor that will extract a schema from a file.
	 *
	 * @param inputSchemaFile
	 *            a GHOST schema file
	 */
	public SchemaExtractor( File inputSchemaFile ) {
		super( "Extract Schema" );
		m_inputSchemaFile = inputSchemaFile;
	}

	/**
	 * Constructs a Schema Extractor that will extract a schema from a URL.
	 *
	 * @param inputSchemaURL
	 *            a GHOST schema file URL
	 */
	public SchemaExtractor( URL inputSchemaURL ) {
		super( "Extract Schema" );
		m_inputSchemaURL = inputSchemaURL;
	}

	@Override
	protected IStatus run( IProgressMonitor monitor ) {
		// Kept outside the try so the finally block can close it, whether it came from a URL or a
		// file.
		InputStream inputSchemaStream = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// external entities and DTDs are never resolved
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			SAXParser parser = factory.newSAXParser();

			monitor.beginTask(null, 0);

			// The URL takes precedence; the file is used only when the job was built with a file.
			if (m_inputSchemaURL != null){
				inputSchemaStream = m_inputSchemaURL.openStream();
			}
			else {
				inputSchemaStream = new FileInputStream( m_inputSchemaFile );
			}

			final GSCFileHandler ghcHandler = new GSCFileHandler( monitor );
			parser.parse( inputSchemaStream, ghcHandler );
			// Set only on success, so getSchema stays null after a failed run.
			m_schema = ghcHandler.getSchema();
			return Status.OK_STATUS;
		}
		catch ( Exception ex ) {
			// Every failure, including a supertype AssertionError wrapped by the parser, is
			// reported as an ERROR status rather than thrown; an Error that is not wrapped is not
			// caught here.
			return new Status(Status.ERROR, "com.talnoro.common", ex.getMessage(), ex );
		}
		finally {
			if ( inputSchemaStream != null ) {
				try {
					inputSchemaStream.close();
				}
				catch ( IOException e ) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Gets a reference to the Schema as extracted from the input
	 *
	 * @return the extracted Schema, or <code>null</code> if the extraction
	 *         has not run or failed
	 */
	public Schema getSchema() {
		return m_schema;
	}

}
