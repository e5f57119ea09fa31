/*
 * The header and body each have their own unlink, relink and open method, so either link can
 * change without touching the other.
 */
package com.talnoro.message.importer;

/**
 * Gives access to the import option components so their header and body
 * links can be cleared, restored or opened.
 */
public interface ImportComponentHelper {

	void unLinkBody();

	void unLinkHeader();

	void reLinkBody();

	void reLinkHeader();

	void openLinkedHeaderResource();

	void openLinkedBodyResource();
}
