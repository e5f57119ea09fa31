/*
 * Keeps a per-folder index of snapshot entries in an XML file named .config that sits beside the
 * schema files. loadInfo streams each stored record to a visitor as an InfoImpl. addInfo collects
 * every existing record, appends one and rewrites the whole file.
 */
package com.talnoro.schema.version.io;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class Infos  {

	private static final String FILENAME_INFO = ".config"; //$NON-NLS-1$

	/**
	 * Adding an entry reads the whole file, appends, and rewrites it; this is not atomic and
	 * concurrent writers can lose entries. A file that cannot be read is left as it is.
	 */
	static void addInfo(File schemaFile, Info info) {
		List<Info> infos = new LinkedList<Info>();
		// The index is read from and saved to the schema file's parent folder, which is its
		// version folder.
		if (!readInfo(schemaFile.getParentFile(), Visitors.of(infos))) {
			return;
		}
		infos.add(info);
		saveInfo(schemaFile.getParentFile(), infos);
	}

	private static void saveInfo(File versionPath, List<Info> infos) {
		// Each entry becomes one child of a fresh root, in list order; a failed save is logged and
		// not rethrown.
		SimpleXMLConfig root = new SimpleXMLConfig();
		for (Info info : infos) {
			Config schemaConfig = root.createNew();
			info.saveState(schemaConfig);
			root.addChild(schemaConfig);
		}

		try {
			root.saveToFile(new File(versionPath, FILENAME_INFO).getPath());
		} catch (IOException e) {
			LoggerFactory.getLogger(Infos.class.getName()).log(Level.ERROR, e, null);
		}
	}

	/**
	 * The success flag is dropped here, so callers cannot tell an unparseable index from an empty
	 * one.
	 */
	static void loadInfo(File versionPath, Visitor<Info> visitor) {
		readInfo(versionPath, visitor);
	}

	/**
	 * Returns false only on a GHException. A missing file counts as an empty index and returns
	 * true, so addInfo then creates the file holding just the new entry.
	 */
	private static boolean readInfo(File versionPath, Visitor<Info> visitor) {
		try {
		InputStream in = new FileInputStream(new File(versionPath, FILENAME_INFO));
		try {
			SimpleXMLConfig root = new SimpleXMLConfig();
			root.load(in);

			Iterator<Config> i = root.getChildren_iterator();
			while(i.hasNext()) {
				visitor.visit(new InfoImpl(i.next()));
			}
		} finally {
			try {
				// Closing in finally releases the stream even when parsing or a visitor throws.
				in.close();
			} catch (IOException e) {
				LoggerFactory.getLogger(Infos.class.getName()).log(Level.ERROR, e, null);
			}
		}
		} catch (FileNotFoundException e) {
			// no info .config
		} catch (GHException e) {
			LoggerFactory.getLogger(Infos.class.getName()).log(Level.ERROR, e, null);
			return false;
		}
		return true;
	}
}
