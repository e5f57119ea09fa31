/*
 * Derives a short display name for a schema source from its config: a file name for sourceType
 * 101, the last URL path segment for 102 or 104, and defaultName for other types or when nothing
 * usable is found.
 */
package com.talnoro.a3.a3utils.schema;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSourceTemplate;
import com.talnoro.config.Config;
import com.talnoro.utils.FileUtilities;

import java.io.File;
import java.net.URL;
import java.util.logging.Logger;

public class SchemaSourceTmplates {
    
	 /**
	  * Missing sourceType reads as 101, so a config holding only a uri is treated as a file path;
	  * a null config returns defaultName.
	  */
	 public static String getShortSelfDescribingString(Config config, String defaultName) {
		 if (config != null) {
			 Short type = config.getShort("sourceType", (short) 101);
			 
			 if (type.shortValue() == 101) {
				 String filePath = config.getString("uri");
				 if (filePath != null && !filePath.equals("")) {
					 return FileUtilities.getFilenameWithoutExtension(filePath, File.separator);
				 }
			 } else 
			 if (type.shortValue() == 102 || 
					 type.shortValue() == 104) { 
				 String url = config.getString("uri");
				 if (url != null && !url.equals("")) {
				 try {
					 // Trim up the end of the URL. This will only work on technologies that use nice file type ending e.g. xsd and .wsdl as opposed to java servlet ones.
					URL aURL = new URL(url);
					// The path excludes the host; when it is empty the host is used, e.g. a path
					// /a/types.xsd yields types.xsd after the last-slash cut below, while a path
					// of / leaves an empty segment that falls back to the host.
					String pathname = aURL.getPath();
				 	if (pathname == null || pathname.equals("")) {
				 		pathname = aURL.getHost();
				 	}
				 	if (pathname == null) {
				 		return defaultName;
				 	}
				 	int lastIndex = pathname.lastIndexOf("/");
				 	if (lastIndex != -1) {
				 		pathname = pathname.substring(lastIndex+1);
				 	} 
				 	if (pathname.equals("")) {
				 		pathname = aURL.getHost();
				 	}
				 	if (pathname == null || pathname.equals("")) {
				 		return defaultName;
				 	}
				 	// The check ignores case; a name ending in ?wsdl loses those five characters,
				 	// and any other name goes through trimExtension.
				 	if (pathname.toLowerCase().endsWith("?wsdl")) {
				 		return pathname.substring(0, pathname.length()-5);	
				 	} else {
				 		return FileUtilities.trimExtension(pathname);
				 	}
				 } catch (Exception e) {
					 // Any exception, such as a malformed URL, is logged at info level and yields
					 // defaultName.
					 Logger.getLogger(WSDLSchemaSourceTemplate.class.getName()).info(e.getMessage());
					 return defaultName;
				 } 
				}
			 }	
		 }
		 return defaultName;
	 }
}
