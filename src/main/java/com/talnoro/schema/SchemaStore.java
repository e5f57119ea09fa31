/*
 * Caches serialised schemas as numbered .gsc files in a directory, with an index properties file
 * that maps identifiers (URLs or paths) to those files. Every public operation keeps the same
 * order: take an OS lock on the index file, reload the index if it changed on disk, read or edit
 * it, write it back if anything changed, and release the lock in finally. The index also holds a
 * release version, which wipes the cache when it differs, and a counter used to name new files.
 * One instance for the profile directory is created when the class loads.
 */
package com.talnoro.schema;

import com.talnoro.common.Version;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides persistence of schemas in a local directory.
 * 
 * A properties file is used for mapping URLs / file paths to schemas. This
 * file/stream reading/writing is thread safe, but not guaranteed to be
 * multi-process safe
 */
public class SchemaStore {

	private static final String INDEX_FILENAME = "SchemaProps.txt";
	/**
	 * Counter key stored in the index; this key and VERSION are skipped when pruning mappings.
	 */
	private static final String FILE_INT_PROPERTY = "FILE_INT";
	private static final String VERSION = "VERSION";
	private static final String SCHEMA_FILE_STEM = "Schema";

	private static final Logger logger = Logger.getLogger(SchemaStore.class.getName());
	private static SchemaStore instance = new SchemaStore(GeneralUtils.getProfilePath());

	public static SchemaStore getSchemaStore() {
		return instance;
	}

	private final Properties properties = new Properties();
	private final File schemaPropsFile;
	/**
	 * Set only between acquireFileLock and releaseFileLock; its channel is the stream the index is
	 * read from and written to.
	 */
	private FileLock fileLock;
	/**
	 * Time this instance last read or wrote the index; a newer timestamp on the file forces a
	 * reload.
	 */
	private long lastModifiedTime;
	private final File schemaStoreDir;

	/**
	 * Constructor
	 */
	SchemaStore(File schemaStoreDir) {
		this.schemaStoreDir = schemaStoreDir;
		schemaPropsFile = new File(schemaStoreDir, INDEX_FILENAME);
	}

	@Deprecated
	public synchronized void addFile(final String id, final String file) {

		// Records a raw id-to-path mapping without writing any schema file; if the lock cannot be
		// taken the call does nothing.
		if (id != null && file != null) {

			if (acquireFileLock()) {
				try {
					reloadProperties();
					properties.setProperty(id, file);
					writeProperties();

				} finally {
					releaseFileLock();
				}
			}
		}
	}

	/**
	 * Adds the specified schema to the schema directory and index
	 * 
	 * @param id the id to refer to the schema
	 * @param schema the schema to add
	 * @return the file added
	 * 
	 * @throws IOException
	 *             if the schema file could not be added
	 */
	public synchronized File addSchema(final String id, final Schema schema) throws IOException {

		// An id that is already mapped reuses its file, so adding again overwrites that file;
		// otherwise a fresh numbered name is allocated. Returns null when id or schema is null or
		// the lock cannot be taken.
		if (id != null && schema != null) {

			if (acquireFileLock()) {
				try {
					reloadProperties();

					File schemaFile = findFileForIdentifier(id);
					if (schemaFile == null) {
						schemaFile = new File(generateNextFileName());
					}

					// The file is written before the mapping is added, so an IOException here
					// leaves no index entry for this id.
					new SchemaSerialiser().serialise(schemaFile, schema);

					properties.setProperty(id, schemaFile.getPath());
					writeProperties();

					return schemaFile;

				} finally {
					releaseFileLock();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the schema stored for the specified identifier.
	 * 
	 * @param id the identifier
	 * @return the schema if available, otherwise null
	 */
	public synchronized File getSchema(String id) {

		if (id != null) {

			// Returns the indexed path without checking that the file exists.
			if (acquireFileLock()) {
				try {
					reloadProperties();
					return findFileForIdentifier(id);

				} finally {
					releaseFileLock();
				}
			}
		}
		return null;
	}

	public synchronized void removeAll() {

		if (acquireFileLock()) {
			try {
				reloadProperties();

				// Deletes every numbered file, and pruning then drops every mapping whose file is
				// gone, leaving only VERSION and the counter; the counter is not reset, so new
				// names keep counting up.
				destroy();
				if (pruneSchemaProps()) {
					writeProperties();
				}

			} finally {
				releaseFileLock();
			}
		}
	}

	private void destroy() {

		final File[] files = getFiles();
		// listFiles returns null when the directory cannot be read, for example when it does not
		// exist.
		if (files != null) {

			for (File file : files) {
				file.delete();
			}

		}
	}

	/**
	 * Allocates a name and writes the bumped counter so the name is not handed out again; if the
	 * lock fails, a name is still built from the in-memory index, but the new counter is not
	 * saved.
	 */
	@Deprecated
	public synchronized String generateFileName() {

		if (acquireFileLock()) {
			try {
				reloadProperties();
				final String nextFileName = generateNextFileName();
				writeProperties();
				return nextFileName;

			} finally {
				releaseFileLock();
			}
		}
		return generateNextFileName();
	}

	/**
	 * Keeps bumping the counter until the path is not already a mapped value: with the counter at
	 * 4 and Schema5.gsc mapped, the loop skips 5 and returns Schema6.gsc. The counter changes only
	 * in memory; callers write the index.
	 */
	private String generateNextFileName() {

		String fileName;
		do {
			fileName = schemaStoreDir.getAbsolutePath() + File.separatorChar + SCHEMA_FILE_STEM + nextFileInt() + ".gsc";
		} while (properties.containsValue(fileName));

		return fileName;
	}

	private int nextFileInt() {

		String fileIntStr = (String) properties.get(FILE_INT_PROPERTY);
		// Depends on reloadProperties having already set FILE_INT to an integer that parses; when
		// the index was never loaded the counter is missing and counting starts from 0.
		int fileInt = fileIntStr == null ? 0 : Integer.parseInt(fileIntStr);
		++fileInt;
		properties.setProperty(FILE_INT_PROPERTY, Integer.toString(fileInt));
		return fileInt;
	}

	public long getNumOfBytesForStorage() {
		// The kilobyte figure is multiplied back up, so the result is always a multiple of 1024.
		return FileUtilities.calculateKiloBytes(getFiles()) * 1024;
	}

	public int getNumOfSchemas() {
		final File[] files = getFiles();
		return files == null ? 0 : files.length;
	}

	private File[] getFiles() {
		// Matches only the store's own files, such as Schema12.gsc but not Schema.gsc or
		// SchemaProps.txt, so deleting and counting leave other files in the directory alone.
		return schemaStoreDir.listFiles(file -> file.isFile() && file.getName().matches(SCHEMA_FILE_STEM + "\\d+\\.gsc"));
	}

	/**
	 * Retrieves the file associated with the identifier. The file may not exist.
	 * 
	 * @param id the schema identifier
	 * @return File, the matching schema file or null
	 */
	@Deprecated
	public synchronized File getFile(final String id) {

		if (id != null) {

			if (acquireFileLock()) {
				try {
					reloadProperties();
					return findFileForIdentifier(id);

				} finally {
					releaseFileLock();
				}
			}
		}
		return null;
	}

	/**
	 * Attempts to acquire the file lock for the cache
	 * 
	 * @return whether it was acquired or not
	 */
	private synchronized boolean acquireFileLock() {

		// If the lock is already held this returns true without opening a second channel.
		// Otherwise CREATE makes an empty index on first use, and channel.lock blocks until
		// another process holding the lock releases it.
		if (fileLock == null) {
			try {
				final FileChannel channel = FileChannel.open(schemaPropsFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.READ);
				fileLock = channel.lock();

			} catch (IOException e) {
				logger.log(Level.WARNING, "Failed to lock schema cache for editing", e); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * Releases the file lock for the cache
	 */
	private synchronized void releaseFileLock() {

		if (fileLock != null) {

			try {
				fileLock.close();
				fileLock.channel().close();
				fileLock = null;

			} catch (IOException e) {
				logger.log(Level.WARNING, "Failed to release schema cache lock", e); //$NON-NLS-1$
			}
		}
	}

	private File findFileForIdentifier(String id) {

		String filename = properties.getProperty(id);
		if (filename != null) {
			return new File(filename);
		} else {

			final String spaceReplacedURL = StringUtils.replace(id, "%20", " ");
			filename = properties.getProperty(spaceReplacedURL);
			if (filename != null) {
				return new File(filename);
			}
			try {

				id = new URL(id).toString();
				filename = properties.getProperty(id);
				if (filename != null) {
					return new File(filename);
				}
				final int lastSlash = id.lastIndexOf("/");
				if (lastSlash > 0 && id.length() > lastSlash + 1) {
					filename = properties.getProperty(id.substring(lastSlash + 1));
					if (filename == null) {
						return null;
					}
					return new File(filename);
				}
				return null;

			} catch (MalformedURLException e) {
				// A plain path such as /tmp/x.xsd has no protocol, so it lands here and is tried
				// as file:/tmp/x.xsd.
				filename = properties.getProperty("file:" + id);
				if (filename != null) {
					return new File(filename);
				}
			}
		}
		return null;
	}

	private void reloadProperties() {

		// Reloads only when nothing is cached or the file is newer than this instance's last read
		// or write, which picks up edits from other processes. The caller must hold fileLock,
		// because reading goes through its channel.
		if (properties.isEmpty() || schemaPropsFile.lastModified() > lastModifiedTime) {

			properties.clear();
			try {
				// Reads from the start of the locked channel.
				fileLock.channel().position(0);
				properties.load(Channels.newInputStream(fileLock.channel()));
				lastModifiedTime = schemaPropsFile.lastModified();

			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to load existing schema cache properties", e); //$NON-NLS-1$
			}

			boolean propsChanged = false;

			// Get version, etc.
			String version = properties.getProperty(VERSION);
			// A missing or different version clears the index, deletes every numbered schema file
			// and restarts the counter at 0. A failed load also ends up here, because the
			// properties are empty.
			if (!Version.RELEASE_VERSION_STRING.equals(version)) {
				logger.log(Level.FINE, "Reinitialising schema cache as the version was incorrect or missing");
				properties.clear();
				destroy();

				properties.setProperty(VERSION, Version.RELEASE_VERSION_STRING);
				properties.setProperty(FILE_INT_PROPERTY, "0");
				propsChanged = true;
			}

			final String fileIntStr = properties.getProperty(FILE_INT_PROPERTY);
			try {
				// This also covers a missing counter, since Integer.parseInt(null) throws
				// NumberFormatException.
				Integer.parseInt(fileIntStr);
			} catch (NumberFormatException e) {
				properties.setProperty(FILE_INT_PROPERTY, "0");
				propsChanged = true;
			}

			final boolean pruned = pruneSchemaProps();

			if (propsChanged || pruned) {
				writeProperties();
			}
		}
	}

	/**
	 * Needs fileLock to be held; writes through the locked channel starting at position 0.
	 */
	private void writeProperties() {

		try {
			fileLock.channel().position(0);
			final OutputStream out = Channels.newOutputStream(fileLock.channel());
			properties.store(out, INDEX_FILENAME);
			out.flush();
			fileLock.channel().truncate(fileLock.channel().position());
			// Setting the time to now stops this instance's own write from triggering a reload on
			// the next call.
			lastModifiedTime = System.currentTimeMillis();

		} catch (IOException e) {
			logger.log(Level.WARNING, "Failed to write schema cache properties", e); //$NON-NLS-1$
		}
	}

	private boolean pruneSchemaProps() {

		// Removes mappings whose value is not an existing regular file, and returns true if any
		// were removed so the caller knows to rewrite the index.
		return properties.entrySet().removeIf(e -> {

			final String key = (String)e.getKey();
			if (!FILE_INT_PROPERTY.equals(key) &&
					!VERSION.equals(key) &&
					(key == null || e.getValue() == null || !(new File((String)e.getValue())).isFile())) {

				// Mapping without an existing schema file
				return true;
			}
			return false;
		});
	}

	public void removeFile(URI uri) {
		if (uri == null) {
			return;
		}

		// Removes both the encoded form and the %20-to-space form, the two variants
		// findFileForIdentifier tries first; each call takes the lock on its own.
		removeSchema( uri.toString() );
		removeSchema( StringUtils.replace(uri.toString(), "%20", " ") );
	}

	public synchronized void removeSchema(String id) {

		// Matches the exact key only; none of the fallback lookups in findFileForIdentifier are
		// used.
		if (id != null) {

			if (acquireFileLock()) {
				try {
					reloadProperties();

					if (removeFileAndMapping(id)) {
						writeProperties();
					}

				} finally {
					releaseFileLock();
				}
			}
		}
	}

	private boolean removeFileAndMapping( final String id ) {

		// Deletes the mapped file as well as the entry; returns true whenever a mapping existed,
		// whether or not the delete worked.
		String removed = (String)properties.remove( id );
		if( removed != null ) {
			File f = new File( removed );
			f.delete();
		}

		if ( removed != null ) {
			return true;
		} else {
			return false;
		}
	}
}
