/*
 * Contract for taking import data either as a string aimed at a chosen message part or as an AWT
 * Transferable. Each method reports a boolean outcome.
 */
package com.talnoro.message.importer;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A provider interface to mark an implementation as responsible for
 * managing the import data.
 */
public interface MessageImportManager {
	boolean manageImport(String string, ImportPart part);
	boolean manageImport(Transferable transferable) throws UnsupportedFlavorException, IOException;
}
