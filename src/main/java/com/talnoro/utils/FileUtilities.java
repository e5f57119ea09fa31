package com.talnoro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * File helpers: reading whole files, file name parts, sizes, deletion and group ownership.
 */
public final class FileUtilities {

    private FileUtilities() {
    }

    /**
     * @return the text of the file, read in the platform's default encoding
     */
    public static String load(File file) throws IOException {
        return readAllText(file);
    }

    /**
     * @return the text of the file, read in the platform's default encoding
     */
    public static String readAllText(File file) throws IOException {
        return new String(readAllBinary(file), Charset.defaultCharset());
    }

    /**
     * @return every byte of the file
     */
    public static byte[] readAllBinary(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * @return at most the first maxBytes bytes of the file (fewer when the file is shorter)
     */
    public static byte[] readBinary(File file, int maxBytes) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.readNBytes(maxBytes);
        }
    }

    /**
     * @return the last part of path after the separator, without its extension
     */
    public static String getFilenameWithoutExtension(String path, String separator) {
        int index = path.lastIndexOf(separator);
        String name = index == -1 ? path : path.substring(index + separator.length());
        return trimExtension(name);
    }

    /**
     * @return the name without the text from its last '.' on; the name itself when it has no '.'
     */
    public static String trimExtension(String name) {
        int index = name.lastIndexOf('.');
        return index == -1 ? name : name.substring(0, index);
    }

    /**
     * @return the total size of the files in kilobytes, rounded up; 0 for null
     */
    public static long calculateKiloBytes(File[] files) {
        if (files == null) {
            return 0;
        }
        long bytes = 0;
        for (File file : files) {
            bytes += file.length();
        }
        return (bytes + 1023) / 1024;
    }

    /**
     * Deletes the directory and everything in it; files that cannot be deleted are left.
     */
    public static void deleteDirectoryAndContents(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectoryAndContents(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * Gives the file the group that owns parent, where the file system has POSIX groups. A failure
     * is logged and the file keeps its group.
     */
    public static void setOwnerGroup(File parent, File file) {
        if (parent == null) {
            return;
        }
        PosixFileAttributeView parentView = Files.getFileAttributeView(parent.toPath(), PosixFileAttributeView.class);
        PosixFileAttributeView fileView = Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class);
        if (parentView == null || fileView == null) {
            return;
        }
        try {
            PosixFileAttributes attributes = parentView.readAttributes();
            GroupPrincipal group = attributes.group();
            fileView.setGroup(group);
        } catch (IOException e) {
            LoggerFactory.getLogger(FileUtilities.class.getName()).log(Level.DEBUG, e, "Unable to set the group of " + file, new Object[0]); //$NON-NLS-1$
        }
    }
}
