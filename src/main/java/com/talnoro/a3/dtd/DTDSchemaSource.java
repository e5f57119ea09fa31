package com.talnoro.a3.dtd;

import com.talnoro.a3.xml.schema.ExternalSchemaSource;
import com.talnoro.a3.xml.schema.XMLSchemaSourceConstants;
import com.talnoro.a3.xmlschema.XSDSchemaSource;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.xsd.AnalysisContext;
import com.talnoro.utils.GHException;

import java.io.File;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A source of type DTD_SCHEMA; the DTD is turned into XSD text and then handled by the XSD code.
 */
public class DTDSchemaSource extends XSDSchemaSource {

	public static final String DTD_EXTENSION = "dtd";


	public DTDSchemaSource(Config config, IdentityProvider identityProvider) {
		super(config, identityProvider);
	}

	public DTDSchemaSource(String configType) {
		super(configType);
	}
	@Override
	public SchemaType getType() {
		return XMLSchemaSourceConstants.DTD_SCHEMA;
	}

	/*
	 *  Creating a DTD schema is no different to creating an XSD schema as the test designer does not care about the
	 *  native format of the schema, just that it matches the payload. It does put "restrictions" on editing meaning that
	 *  changes may not be persisted in the same format i.e editing a DTD will wind up as XSD (possibly formatted differently)
	 *  when saved.
	 *
	 */
	@Override
	protected List<String> createSchema( URL url, URL storeURL, File xsdCacheFile , SchemaWarningHandler warningHandler ) throws Exception{
		// Every failure, including the one thrown below, is rewrapped as a GHException, and the
		// cleanup in finally runs either way.
		try {
			//Step 1 : translate DTD in the temporary location into XSD (the xsdCacheFile)
			final String xsdString = transformToXsd(url);
			// Only text that is not blank and starts with the XML declaration is written and
			// parsed; anything else reaches the error below.
			if (StringUtils.isNotBlank(xsdString)) {
				//write it to a tmp folder in the temporary XSD location
				URL tmpXsdUrl = createTempXsdUrl(xsdCacheFile);
				FileWriter fw = new FileWriter(tmpXsdUrl.getFile());
				if (StringUtils.startsWith(xsdString, "<?xml")) {
					fw.write(xsdString);
					fw.close();
					//Step 2 : call the "standard" createSchema implementation in super.
					return super.createSchema(tmpXsdUrl, storeURL, xsdCacheFile, warningHandler);
				}

			}

			throw new GHException("The DTD file contained errors and could not be parsed");

		} catch(Throwable t) {
			//hopelessly attempt to give a useful exception
			throw new GHException(t);
		} finally {
			// Deletes the .xsd written next to xsdCacheFile, so the temporary XSD does not outlive
			// this call.
			X_clearUpFiles(xsdCacheFile);
		}
	}

	private String transformToXsd(URL url) {
		// no DTD to XSD translation is available, so nothing is produced
		return null;
	}

	private URL createTempXsdUrl(File xsdCacheFile) throws MalformedURLException {
		//full uri of the temp dtd file
		String tmpDtdUri = xsdCacheFile.toURL().toString();
		// Replaces everything after the last dot in the URI, e.g. file:/tmp/cache.dtd becomes
		// file:/tmp/cache.xsd; with no dot, .xsd is appended.
		int index = tmpDtdUri.lastIndexOf(".") ;// e.g. file:/tmp/dtdDir.dtd
		if (index >= 0) {
			tmpDtdUri=tmpDtdUri.substring(0, index) + ".xsd";
		} else {
			tmpDtdUri=tmpDtdUri + ".xsd";
		}
		return new URL(tmpDtdUri);
	}

	@Override
	public void analyseSource(AnalysisContext context,
			IProgressMonitor monitor) {

		URI relativeURI;
        URI schemaLocation = getURI();
        // With no URI a problem is reported and analysis stops; otherwise a static relative URI,
        // when set, is used to resolve it.
        if ( schemaLocation == null )
        {
        	context.getProblemsModel().addProblem( new ExternalSchemaSource.AnalysisProblem( createNullURIErrorString(), 2 ) );
            return;
        }
        else if ( StaticSchemaProvider.getRelativeURI() != null )
        {
            relativeURI = StaticSchemaProvider.getRelativeURI();
            schemaLocation = relativeURI.resolve(getURI());
            if ( schemaLocation == null )
            {
            	context.getProblemsModel().addProblem( new ExternalSchemaSource.AnalysisProblem( "The location " + getExternalReference()
                                                               + " could not be resolved", 2 ) );
                return;
            }
        }
	}

	/**
	 * The file name must contain a dot, or substring throws. For /tmp/cache.dtd this deletes
	 * /tmp/cache.xsd, the file createTempXsdUrl names; a missing file is ignored.
	 */
	private void X_clearUpFiles(File tmpSchemaFile)
	{

		final String[] tempCacheExts = new String[] {".xsd"};

		final String name = tmpSchemaFile.getName();
		final int index = name.lastIndexOf('.');
		final String baseFileName = name.substring(0, index);
		final String pathToParent = tmpSchemaFile.getParent();
		for (final String ext : tempCacheExts)
		{
			final File toClean = new File(pathToParent + File.separatorChar + baseFileName + ext);
			toClean.delete();
		}
	}


}
