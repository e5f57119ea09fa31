/*
 * Turns an assembly file into a schema by asking the native bridge for an XML description of the
 * assembly and parsing it with AssemblyXmlParser. The parser callbacks send skipped types to the
 * caller's handler as warnings, and type or assembly load failures as errors. Bridge and parse
 * exceptions propagate to the caller.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import nu.xom.ParsingException;
import nu.xom.ValidityException;

class DotNetURISchemaCreator {

	private DotNetURISchemaCreator() {
		// Static creator class
	}

	public static Schema createSchema(final URI uri, final SchemaWarningHandler handler) throws IOException, ValidityException, ParsingException, GHException, NativeBridgeException {
		String assemblyXML = getAssemblyXml(uri);

		// When the bridge returns no XML, no schema is built and null is returned.
		if (assemblyXML != null){
			AssemblyXmlParser parser = new AssemblyXmlParser();
			parser.setCallback(new AssemblyXmlParser.AssembleyXmlParserCallback(){

				@Override
				public void typeSkipped(AssemblyXmlParser.Type type, String reason) {
					// Warnings and type errors are keyed by the type's qualified name; assembly
					// errors are keyed by the URI.
					handler.addWarning(type.getQName(), MessageFormat.format(GHMessages.AssemblyXmlParser_skippedTypeWarning, type.getQName(), reason));
				}

				@Override
				public void typeLoadException(AssemblyXmlParser.Type type, String exceptionMessage) {
					handler.addError(type.getQName(), exceptionMessage);
				}

				@Override
				public void assemblyLoadException(String exceptionMessage) {
					handler.addError(uri.toString(), exceptionMessage);
				}
			});
			parser.parse(assemblyXML);
			return parser.getSchema();
		}
		return null;
	}

	private static String getAssemblyXml(URI uri) throws NativeBridgeException{
		String path = new File(uri).getAbsolutePath();
		return GHDotNetUtils.getBridge().convertAssembly(path);
	}
}
