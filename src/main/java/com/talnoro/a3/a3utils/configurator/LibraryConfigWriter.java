/*
 * Writes the application config settings into each ini file named by LibraryConfigFile under the
 * install location, skipping files that do not exist.
 */
package com.talnoro.a3.a3utils.configurator;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.ini.IniFile;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LibraryConfigWriter {

	public void writeLibraryConfig(final LibraryConfig config) {

		try {
			// An exception from any file ends the loop, so later files are left unchanged and one
			// error is reported.
			for (LibraryConfigFile configFile : LibraryConfigFile.values()) {
				mergeConfigInto(config, configFile);
			}
		} catch (Exception exception) {
			GeneralUtils.handleException(GHMessages.LibraryConfigWriter_notSavedSetting, exception, null);
		}
	}

	private void mergeConfigInto(final LibraryConfig config, LibraryConfigFile configFile) throws IOException, FileNotFoundException {
		final File file = InstallLocation.getIniFile(configFile.getIniFilename());
		if (!file.exists()) {
			return;
		}
		
		final IniFile iniFile = new IniFile(file);
		// The file is loaded, updated by ApplicationConfig for this file kind, then saved.
		config.getApplicationConfig().updateIniFile(iniFile, configFile);
		iniFile.save();
	}
}
