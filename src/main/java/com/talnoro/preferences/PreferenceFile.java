package com.talnoro.preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Named string values kept in a properties file. The file is read when the store is made and
 * written again on every change; a file that cannot be read or written is logged, and the values
 * stay in memory.
 */
class PreferenceFile {

    private static final Logger LOG = Logger.getLogger(PreferenceFile.class.getName());

    private final File m_file;
    private final Properties m_values = new Properties();

    PreferenceFile(File file) {
        m_file = file;
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                m_values.load(in);
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Unable to read the preferences from " + file, e); //$NON-NLS-1$
            }
        }
    }

    synchronized String get(String name) {
        return m_values.getProperty(name);
    }

    /**
     * Stores the value, or removes the name when the value is null, and writes the file.
     */
    synchronized void set(String name, String value) {
        if (value == null) {
            m_values.remove(name);
        } else {
            m_values.setProperty(name, value);
        }
        save();
    }

    private void save() {
        File dir = m_file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = Files.newOutputStream(m_file.toPath())) {
            m_values.store(out, null);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Unable to write the preferences to " + m_file, e); //$NON-NLS-1$
        }
    }
}
