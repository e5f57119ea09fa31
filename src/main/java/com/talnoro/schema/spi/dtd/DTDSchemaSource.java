/*
 * Schema source for DTD files that reuses the XSD source machinery. createSchema writes the XML
 * Schema text translated from the DTD to a temporary .xsd file and passes that file to the XSD parent. The finally
 * block then deletes the sibling whatever the outcome. analyseSource checks only that a location
 * exists and, when a relative base URI is set statically, that the location resolves against it,
 * recording a problem otherwise.
 */
package com.talnoro.schema.spi.dtd;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.AnalyseSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.schema.spi.xsd.XSDSchemaSource;
import com.talnoro.schema.spi.xsd.internal.AnalysisContext;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A representation of a DTD based schema in the new model based world.
 */
public class DTDSchemaSource extends XSDSchemaSource {
  public static final String DTD_EXTENSION = "dtd";

  DTDSchemaSource(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
    super(config, identityProvider, proxyDefinition);
  }

  @Override
  public SchemaType getType() {
    return XMLSchemaSourceConstants.DTD_SCHEMA;
  }

  @Override
  protected Schema createSchema(URI uri, SchemaWarningHandler handler, StreamResolver resolver) throws Exception {
    File schemaFile = File.createTempFile("dtdSchema", "." + DTD_EXTENSION);
    try {
      String xsdSource = transformToXsd(uri, resolver);
      // The sibling file is written and parsed only when the text is non-blank and starts with an
      // XML declaration. Every other case reaches the GHException below.
      if (StringUtils.isNotBlank(xsdSource)) {
        URL xsdUrl = createTempXsdUrl(schemaFile);
        if (StringUtils.startsWith(xsdSource, "<?xml")) {
          try (FileWriter xsdFile = new FileWriter(xsdUrl.getFile())) {
            xsdFile.write(xsdSource);
          }
          final URI xsdUri = xsdUrl.toURI();
          // the temporary file is read directly; anything else goes through the source's resolver
          return super.createSchema(xsdUri, handler, u -> u.equals(xsdUri) ? u.toURL().openStream() : resolver.open(u));
        }
      }

      throw new GHException("The DTD file contained errors and could not be parsed");

    } catch (Throwable t) {
      throw new GHException(t);
    } finally {
      // Runs on success and on failure, so the temporary .xsd is removed even after the parent has
      // parsed it.
      X_clearUpFiles(schemaFile);
      schemaFile.delete();
    }
  }

  private String transformToXsd(URI dtdUri, StreamResolver resolver) throws Exception {
    try (InputStream in = resolver.open(dtdUri)) {
      return DTDToXSDTranslator.translate(in, dtdUri.toString());
    }
  }

  /**
   * Swaps the text after the last dot in the file URL for xsd, or appends .xsd when there is no
   * dot. For example, file:/s/a.dtd becomes file:/s/a.xsd.
   */
  private URL createTempXsdUrl(File schemaFile) throws MalformedURLException {
    String xsdString = schemaFile.toURL().toString();
    int index = xsdString.lastIndexOf(".");
    if (index >= 0) {
      xsdString = new StringBuilder(xsdString.substring(0, index)).append(".xsd").toString();
    } else {
      xsdString = new StringBuilder(xsdString).append(".xsd").toString();
    }
    return new URL(xsdString);
  }

  @Override
  public void analyseSource(AnalysisContext context, IProgressMonitor monitor) {
    URI locationURI = getURI();

    // Without a location there is nothing to check, so a problem is recorded and analysis stops.
    if (locationURI == null) {
      context.getProblemsModel().addProblem(new AnalyseSchemaSource.AnalysisProblem(this, createNullURIErrorString(), 2));
      return;
    }

    if (StaticSchemaProvider.getRelativeURI() != null) {
      // Resolves the source URI against the static relative base. A null result is reported below,
      // with the external reference in the message.
      locationURI = StaticSchemaProvider.getRelativeURI().resolve(getURI());

      // check if the relative URI is valid
      if (locationURI == null) {
        context.getProblemsModel().addProblem(new AnalyseSchemaSource.AnalysisProblem(this, MessageFormat.format(GHMessages.DTDSchemaSource_6, getExternalReference()), 2));
        return;
      }
    }
  }

  /**
   * Derives the sibling name the same way createTempXsdUrl does, from the file name without its
   * last extension, and deletes that name with each listed extension in the parent directory. The
   * result of delete is ignored, so a file that was never written causes no error.
   */
  private void X_clearUpFiles(File schemaFile) {
    String[] tempCacheExts = { ".xsd" };

    String schemaName = schemaFile.getName();

    int index = schemaName.lastIndexOf('.');
    if (index >= 0) {
      schemaName = schemaName.substring(0, index);
    }
    String directoryPath = schemaFile.getParent();
    for (String tempCacheExt : tempCacheExts) {
      File xmlFile = new File(directoryPath + File.separatorChar + schemaName + tempCacheExt);
      xmlFile.delete();
    }
  }
}
