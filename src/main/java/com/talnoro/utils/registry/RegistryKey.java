package com.talnoro.utils.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.talnoro.utils.GeneralUtils;

/**
 * A key of the Windows registry, read with the system's {@code reg query} command. On other
 * systems there is no registry: no key exists and no value is read.
 */
public class RegistryKey {

    private final RootKey root;
    private final String path;

    /**
     * @param root the root key
     * @param path the path below the root, e.g. "SOFTWARE\\Vendor\\Product"
     */
    public RegistryKey(RootKey root, String path) {
        this.root = root;
        this.path = path;
    }

    /**
     * @return true if the key exists
     */
    public boolean exists() {
        return query() != null;
    }

    /**
     * @param name the value's name
     * @return the value, or null if the key or value does not exist
     */
    public RegistryValue getValue(String name) {
        List<String> lines = query("/v", name); //$NON-NLS-1$
        if (lines == null) {
            return null;
        }
        for (String line : lines) {
            String[] parts = line.trim().split("\\s{2,}|\\t", 3); //$NON-NLS-1$
            if (parts.length >= 2 && parts[0].equalsIgnoreCase(name) && parts[1].startsWith("REG_")) { //$NON-NLS-1$
                return new RegistryValue(parts.length > 2 ? parts[2] : ""); //$NON-NLS-1$
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return root.getShortName() + "\\" + path; //$NON-NLS-1$
    }

    private List<String> query(String... options) {
        if (!GeneralUtils.isWindowsPlatform()) {
            return null;
        }
        List<String> command = new ArrayList<String>();
        command.add("reg"); //$NON-NLS-1$
        command.add("query"); //$NON-NLS-1$
        command.add(toString());
        for (String option : options) {
            command.add(option);
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<String>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            return process.waitFor() == 0 ? lines : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
