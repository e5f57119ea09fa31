package com.talnoro.jdbc;

import com.talnoro.utils.password.Password;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The Derby network server built into the application, in which database stubs keep their
 * simulation databases. The host starts the server; this class gives where it listens (Derby's
 * {@value #HOST_PROPERTY} and {@value #PORT_PROPERTY} system properties, by default localhost and
 * 1527), the user and schema that stubs connect with, and one database name per key.
 */
public final class IntegratedDBServer {

    /** The system property naming the address the server listens on. */
    public static final String HOST_PROPERTY = "derby.drda.host"; //$NON-NLS-1$
    /** The system property naming the port the server listens on. */
    public static final String PORT_PROPERTY = "derby.drda.portNumber"; //$NON-NLS-1$
    /** The system property naming the folder that holds the server's databases. */
    public static final String HOME_PROPERTY = "derby.system.home"; //$NON-NLS-1$

    private static final String DEFAULT_HOST = "localhost"; //$NON-NLS-1$
    private static final int DEFAULT_PORT = 1527;
    /** Derby's default user, whose default schema has the same name. */
    private static final String USER = "APP"; //$NON-NLS-1$

    private static final Logger LOG = Logger.getLogger(IntegratedDBServer.class.getName());
    private static final IntegratedDBServer INSTANCE = new IntegratedDBServer();

    private final Map<String, String> m_dbNames = new HashMap<String, String>();

    private IntegratedDBServer() {
    }

    /**
     * @return the server
     */
    public static IntegratedDBServer getInstance() {
        return INSTANCE;
    }

    /**
     * @return the address the server listens on
     */
    public String getBindAddr() {
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
    }

    /**
     * @return the port the server listens on
     */
    public int getPort() {
        try {
            return Integer.parseInt(System.getProperty(PORT_PROPERTY, Integer.toString(DEFAULT_PORT)).trim());
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }

    /**
     * @return the user that stubs connect as
     */
    public String getUser() {
        return USER;
    }

    /**
     * @return the user's password; the server does not check it, so it is empty
     */
    public Password getPassword() {
        Password password = new Password();
        password.setPassword(""); //$NON-NLS-1$
        return password;
    }

    /**
     * @return the schema that stubs use: the user's default schema
     */
    public String getSchema() {
        return USER;
    }

    /**
     * @param key what the database is for, such as the hash of a stub's connection settings
     * @return the name of the database for the key: the same name every time for one key, and
     *         different names for different keys
     */
    public synchronized String getUniqueDBName(String key) {
        String name = m_dbNames.get(key);
        if (name == null) {
            String base = "STUB_" + key.replaceAll("[^A-Za-z0-9]", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            name = base;
            for (int i = 2; m_dbNames.containsValue(name); i++) {
                name = base + "_" + i; //$NON-NLS-1$
            }
            m_dbNames.put(key, name);
        }
        return name;
    }

    /**
     * Shuts down and deletes the database of the key, if it has one, so the key's next name is
     * of a new, empty database.
     */
    public synchronized void deleteDbByKey(String key) {
        String name = m_dbNames.remove(key);
        if (name == null) {
            return;
        }
        shutdown(name);
        File home = new File(System.getProperty(HOME_PROPERTY, System.getProperty("user.dir"))); //$NON-NLS-1$
        Path dir = new File(home, name).toPath();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Unable to delete the database " + dir, e); //$NON-NLS-1$
            }
        }
    }

    private void shutdown(String name) {
        Properties props = new Properties();
        props.put("user", USER); //$NON-NLS-1$
        try (Connection c = DriverManager.getConnection("jdbc:derby://" + getBindAddr() + ":" + getPort() + "/" + name + ";shutdown=true", props)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // Derby answers a shutdown with an exception, not a connection
        } catch (SQLException e) {
            // the expected answer to a shutdown, or no Derby driver: then the database is not open
        }
    }
}
