/*
 * Lists the class names contained in one or more jar files, turning the path of each .class entry
 * into a dotted name. Every call to iterator rescans all the jars, opening and closing each one,
 * and collects all the names into a list before returning.
 */
package com.talnoro.a3.javaobject.utils;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarClassIterator implements Iterable<String> {
  private final URI[] m_jarURIs;

  private JarClassIterator(URI... uris) {
    // The URIs are copied into a private array, so later changes to the caller's array do not
    // affect the scan.
    m_jarURIs = new URI[uris.length];
    System.arraycopy(uris, 0, m_jarURIs, 0, uris.length);
  }

  public static final JarClassIterator create(URI... uris) {
    return new JarClassIterator(uris);
  }

  @Override
  public Iterator<String> iterator() {
    List<String> classNames = new ArrayList<String>();

    for (URI jarURI : m_jarURIs) {
      try {
        // A jar that cannot be opened is logged and skipped, and the scan goes on with the next
        // URI.
        X_getClassNamesFromJar(classNames, new JarFile(new File(jarURI)));
      } catch (IOException e) {
        LoggerFactory.getLogger(this.getClass().getName()).log(Level.ERROR, "Could not locate jar file: " + e.getMessage());
      }
    }

    return classNames.iterator();
  }

  private void X_getClassNamesFromJar(List<String> classNames, JarFile jarFile) {
    Enumeration<JarEntry> entries = jarFile.entries();

    try {
      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();

        String className = X_getClassName(entry.getName());
        if (className != null) {
          classNames.add(className);
        }
      }
    } finally {
      // Closing in finally releases the jar even if reading its entries throws.
      try {
        jarFile.close();
      } catch (IOException ioe) {
        LoggerFactory.getLogger(this.getClass().getName()).log(Level.WARNING, "Could not close jar file: " + ioe.getMessage());
      }
    }
  }

  private String X_getClassName(String jarEntryName) {
    if (!jarEntryName.endsWith(".class")) {
      return null;
    }

    // Strips the six-character .class suffix. For example, com/a/B$C.class becomes com.a.B$C, with
    // both forward slashes and backslashes mapped to dots.
    jarEntryName = jarEntryName.substring(0, jarEntryName.length() - 6);

    return jarEntryName.replaceAll("[/\\\\]", ".");
  }
}
