/*
 * Holds a file name and its location, with an optional regex pattern and a default relative
 * location fixed at construction. The setters fire an element-changed event only when the value
 * really changes, and LibraryConfig passes those events on to its listeners. isValid does its file
 * checks through a caller-supplied PathElementValidator.
 */
package com.talnoro.a3.a3utils.configurator;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A class that represents a file (but not necessarily an extant one) which will be made
 * accessible to the class loader.  An element path is used
 * to provide the path on the file system for items within a path set.
 */
public final class PathElement extends AbstractConfigurableElement implements Cloneable {
   private String m_name = "";
   private String m_location = "";
   private final String m_defaultRelativeLocation;
   private final String m_pattern;

   public PathElement(final String name, final String location, final String pattern, final String defaultRelativeLocation) {
      m_name = name;
      m_pattern = pattern;
      m_location = location;
      m_defaultRelativeLocation = defaultRelativeLocation;
   }

   public PathElement(String name, String location) {
      // No pattern is set, so isValid checks only the exact path, and the default relative
      // location is empty.
      this(name, location, null, "");
   }

   /**
    * Checks whether this element points to a file that exists, or, if a pattern is set,
    * whether a file in its location matches the pattern (adopting that file's name).
    *
    * @return <code>true</code> if "this" is the name of an extant file, <code>false</code> otherwise.
    */
   public boolean isValid(final PathElementValidator validator) {
      // If the exact full path is missing, each listing entry of the location is matched in full
      // against the pattern. The first match becomes the name, which fires a change event.
      if (validator.exists(getFullPath())) {
         return true;
      }

      if (m_pattern != null) {
         Pattern p = Pattern.compile(m_pattern);

         for (final String file : validator.listing(getLocation())) {
            if (p.matcher(file).matches()) {
               setName(file);
               return true;
            }
         }
      }

      return false;
   }

   public String getFullPath() {
      // For example, "/opt/lib" and "a.jar" give "/opt/lib/a.jar" on Unix. A blank or null
      // location gives the name alone.
      if (StringUtils.isNotBlank(getLocation())) {
         return getLocation() + File.separator + getName();
      }
      return getName();
   }

   @Override
   public PathElement clone() {
      try {
         // A shallow copy made by Object.clone. Cloneable is implemented, so the catch block is
         // never reached.
         return (PathElement) super.clone();
      } catch (final CloneNotSupportedException e) {
         throw new AssertionError();
      }
   }

   /**
    * @return the default relative location
    */
   public String getDefaultRelativeLocation() {
      return m_defaultRelativeLocation;
   }

   /**
    * @return the name
    */
   public String getName() {
      return m_name;
   }

   /**
    * @param name the name to set
    */
   public void setName(String name) {
      // Null-safe comparison, so setting an equal value fires no event.
      if (!ObjectUtils.equals(m_name, name)) {
         m_name = name;
         fireElementChanged();
      }
   }

   /**
    * @return the location
    */
   public String getLocation() {
      return m_location;
   }

   /**
    * @param m_location the location that this path element is found in
    */
   public void setLocation(String m_location) {
      if (!ObjectUtils.equals(this.m_location, m_location)) {
         this.m_location = m_location;
         fireElementChanged();
      }
   }
}
