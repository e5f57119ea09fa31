/*
 * Decides whether a database schema version string meets the application's minimum. Both versions
 * are split on dots and compared part by part: equal parts pass, a single lowercase letter may be
 * later in the database version than in the minimum, and any other difference fails.
 */
package com.talnoro.jdbc;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang.ObjectUtils;

/**
 * Provides various utility functions for the JDBC provider.
 */
public class DbProvider {

	/**
	 * The minimum database schema version required by the application.
	 */
	private static final String DATABASE_SCHEMA_VERSION_NUMBER_MINIMUM = "1.9.24.f";

	/**
	 * Returns the current supported DB schema version number.
	 */
	public static final String getRequiredSchemaVersion() {
		return DATABASE_SCHEMA_VERSION_NUMBER_MINIMUM;
	}

	/** Test we know this subversion */
	public static final boolean isSchemaUsable(final String userDBVersion) {
		return isSchemaUsable(userDBVersion, DATABASE_SCHEMA_VERSION_NUMBER_MINIMUM);
	}

	/**
	 * Test supported subversion means we can use this database version.
	 *
	 * @param dbVersion the actual version of the database
	 * @param minimumSupported the minimum version of the database supported by
	 *        the application.
	 * @return <code>true</code> if the database is within the support range.
	 */
	static final boolean isSchemaUsable(final String dbVersion, final String minimumSupported) {
		// Require non null dbVersion to be the same or 'later' than the minSupported

		if (dbVersion == null) {
			// A null version is treated as unusable rather than throwing.
			return false;
		}
		if (minimumSupported.equals(dbVersion)) {
			return true;
		}

		// Traced with minimum 1.9.24.f: 1.9.24.g passes since g follows f, 1.9.25.f fails since
		// numeric parts must match exactly, 1.9.24 fails by running out of parts, and 1.9.24.f.1
		// passes because extra trailing parts are ignored.
		Iterator<String> requiredVersions = X_splitOnDot(minimumSupported);
		Iterator<String> dbVersions = X_splitOnDot(dbVersion);
		while (requiredVersions.hasNext()) {
			if (!dbVersions.hasNext()) {
				return false;
			}
			String dbV = dbVersions.next();
			String requiredV = requiredVersions.next();
			if (ObjectUtils.equals(dbV, requiredV)) {
				continue;
			}
			if (X_isCompatibleLetterChange(dbV, requiredV)) {
				continue;
			}
			return false;
		}
		return true;
	}

	private static boolean X_isCompatibleLetterChange(String dbV, String requiredV) {
		// Compares char codes of two single lowercase letters; an uppercase or multi-character
		// part never qualifies.
		if (X_isSingleLetter(requiredV) && X_isSingleLetter(dbV) && X_singleLetter(requiredV) < X_singleLetter(dbV)) {
			return true;
		}
		return false;
	}

	private static char X_singleLetter(String token) {
		if (token.length() == 1) {
			return token.charAt(0);
		} else {
			throw new IllegalArgumentException();
		}
	}

	private static boolean X_isSingleLetter(String token) {
		return (token.length() == 1 && Character.isLowerCase(token.charAt(0)));
	}

	private static Iterator<String> X_splitOnDot(String dbVersion) {
		return Arrays.asList(dbVersion.split("\\.")).iterator();
	}

	/**
	 * Prevent instantiation.
	 */
	private DbProvider() {
	}
}
