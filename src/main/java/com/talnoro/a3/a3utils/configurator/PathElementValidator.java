/*
 * Supplies the file existence checks and directory listings that PathElement.isValid relies on.
 */
package com.talnoro.a3.a3utils.configurator;

public interface PathElementValidator {

   boolean exists(String filename);

   Iterable<String> listing(String directory);
}
