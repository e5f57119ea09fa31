/*
 * Supplies default factory behaviour: no panel, and a short label for a schema source derived from
 * its config. The label prefers a registry display name, then a name taken from the uri according
 * to the source type. It falls back to a localised unrecognised-location message.
 */
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.utils.net.IDNUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Component;
import java.io.File;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * An extension point defining the management of {@link SchemaSource}s.
 *
 */
public abstract class AbstractSchemaSourceFactory implements SchemaSourceFactory {
	@Override
	public SchemaSourcePanel getSchemaSourcePanel(TagSupport ts,
			MRUHistorySource urlHistorySource,
			String identityChooserLabel, Component identityChooserComponent, SchemaSourceLocationRenderer locationRenderer, ProxyExtension.ProxySettingsPanel proxyPanel) {
		// Returning null means this factory offers no location panel unless a subclass overrides
		// it.
		return null;
	}
	
	@Override
	public String getShortSelfDescribingString(Config config) {
		if (config != null) {
			
			final String uddiName = SchemaUtils.getUDDIDisplayName(config.getString("registryExternalLinkKey"));
			if (uddiName != null) {
				return uddiName;
			}
			
			final String uri = config.getString("uri");
			if (StringUtils.isNotBlank(uri)) {
				// A missing sourceType defaults to FILE.
				LocationType type = config.getEnum(LocationType.class, "sourceType", LocationType.FILE);
				if (type == LocationType.FILE) {
					// Whichever of %% and the platform separator occurs last in the uri decides
					// how the file name is split off.
					return FileUtilities.getFilenameWithoutExtension(uri, getSeparator((uri)));
				} else if (type == LocationType.URL || type == LocationType.UDDI) {
					try {
						URL url = new URL(IDNUtils.decodeHostWithinURI(uri));
						String usefulpart = url.getPath();

						// A uri with an empty path yields just its host name, returned without any
						// trimming.
						if (StringUtils.isBlank(usefulpart)) {
							usefulpart = url.getHost();
                            if (usefulpart != null) {
								return usefulpart;
                            }
                        }
						if (usefulpart != null) {
							// Otherwise only the text after the last slash is kept and passed
							// through trimExtension.
							int lastIndexOf = usefulpart.lastIndexOf("/");
                            if (lastIndexOf != -1) {
                                usefulpart = usefulpart.substring(lastIndexOf + 1);
                            }
                            // A path ending in a slash leaves nothing after it, so the host is
                            // used instead.
                            if (StringUtils.isBlank(usefulpart)) {
                                return StringUtils.isNotBlank(url.getHost()) ? url.getHost() : GHMessages.AbstractSchemaSourceFactory_unrecognisedLocation;
                            }
                            return FileUtilities.trimExtension(usefulpart);
						}
					} catch (Exception e) {
						// A malformed uri is only logged at INFO, and the unrecognised-location
						// message is returned.
						LoggerFactory.getLogger(SchemaUtils.class.getName()).log(Level.INFO, e.getMessage());
					}
				}
			}
		}
		return GHMessages.AbstractSchemaSourceFactory_unrecognisedLocation;
	}

	private String getSeparator(final String uri) {
		// If neither separator occurs, both indexes are -1, the comparison is false, and the
		// platform separator is used.
		return uri.lastIndexOf("%%") > uri.lastIndexOf(File.separator)? "%%" : File.separator;
	}
}
