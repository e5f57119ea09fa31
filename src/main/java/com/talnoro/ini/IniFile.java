package com.talnoro.ini;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The ini file of a launcher: one option to a line, where the lines after {@value #VMARGS} are the
 * arguments of the Java virtual machine, such as {@code -Xmx1024m} and {@code -Dname=value}.
 * Changes are kept in memory until {@link #save()}.
 */
public class IniFile {

    /** The line that starts the virtual machine's arguments. */
    public static final String VMARGS = "-vmargs"; //$NON-NLS-1$

    private static final String PROPERTY_PREFIX = "-D"; //$NON-NLS-1$
    private static final String[] SIZE_OPTIONS = { "-Xmx", "-Xms", "-Xss" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private final File file;
    private final List<String> lines;

    /**
     * Reads an ini file.
     *
     * @throws FileNotFoundException when the file does not exist
     * @throws IOException when it cannot be read
     */
    public IniFile(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
        this.lines = new ArrayList<String>(Files.readAllLines(file.toPath(), Charset.defaultCharset()));
    }

    /**
     * Writes the lines back to the file.
     */
    public void save() throws IOException {
        Files.write(file.toPath(), lines, Charset.defaultCharset());
    }

    /**
     * Sets a system property of the virtual machine: replaces its {@code -Dname=} argument, or adds
     * one. A null value removes the property.
     */
    public void setJvmProperty(String name, String value) {
        if (value == null) {
            removeJvmArgument(name);
            return;
        }
        String argument = PROPERTY_PREFIX + name + "=" + value; //$NON-NLS-1$
        int index = findProperty(name);
        if (index >= 0) {
            lines.set(index, argument);
        } else {
            vmArgsStart();
            lines.add(argument);
        }
    }

    /**
     * Adds an argument of the virtual machine. An argument that sets a property ({@code -Dname=})
     * or a memory size ({@code -Xmx}, {@code -Xms}, {@code -Xss}) replaces the argument that sets
     * the same; any other argument is added unless it is there already. Blank text is ignored.
     */
    public void addJvmArgument(String argument) {
        if (argument == null || argument.trim().length() == 0) {
            return;
        }
        String arg = argument.trim();
        int index = -1;
        if (arg.startsWith(PROPERTY_PREFIX)) {
            index = findProperty(propertyName(arg));
        } else {
            String size = sizeOption(arg);
            int start = vmArgsIndex();
            for (int i = start < 0 ? lines.size() : start + 1; i < lines.size() && index < 0; i++) {
                String line = lines.get(i).trim();
                if (size != null ? line.startsWith(size) : line.equals(arg)) {
                    index = i;
                }
            }
        }
        if (index >= 0) {
            lines.set(index, arg);
        } else {
            vmArgsStart();
            lines.add(arg);
        }
    }

    /**
     * Removes arguments of the virtual machine: those equal to the text, and, when the text is a
     * property name, the {@code -Dname} argument that sets it.
     */
    public void removeJvmArgument(String argument) {
        if (argument == null) {
            return;
        }
        String arg = argument.trim();
        int start = vmArgsIndex();
        if (start < 0) {
            return;
        }
        for (int i = lines.size() - 1; i > start; i--) {
            String line = lines.get(i).trim();
            if (line.equals(arg) || (line.startsWith(PROPERTY_PREFIX) && propertyName(line).equals(arg))) {
                lines.remove(i);
            }
        }
    }

    private int findProperty(String name) {
        int start = vmArgsIndex();
        if (start < 0) {
            return -1;
        }
        for (int i = start + 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith(PROPERTY_PREFIX) && propertyName(line).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String propertyName(String argument) {
        int equals = argument.indexOf('=');
        return argument.substring(PROPERTY_PREFIX.length(), equals < 0 ? argument.length() : equals);
    }

    private static String sizeOption(String argument) {
        for (String option : SIZE_OPTIONS) {
            if (argument.startsWith(option)) {
                return option;
            }
        }
        return null;
    }

    private int vmArgsIndex() {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).trim().equals(VMARGS)) {
                return i;
            }
        }
        return -1;
    }

    private void vmArgsStart() {
        if (vmArgsIndex() < 0) {
            lines.add(VMARGS);
        }
    }
}
