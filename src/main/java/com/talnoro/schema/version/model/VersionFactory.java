/*
 * Checks version text and wraps it as an immutable Version; valueOf is the only way to create one.
 */
package com.talnoro.schema.version.model;

public class VersionFactory implements Version {
	private final String text;

	public static Version valueOf(String text) {
		if (text == null) {
			throw new NullPointerException("text can not be null");
		}

		// Rejects leading or trailing whitespace. " 1.0" fails here, while "" passes this check
		// and fails the next one.
		if (!text.trim().equals(text)) {
			throw new IllegalArgumentException("text can not start or end with whitespace");
		}

		if (text.isEmpty()) {
			throw new IllegalArgumentException("text can not be blank");
		}

		return new VersionFactory(text);
	}

	private VersionFactory(String text) {
		this.text = text;
	}


	@Override
	public int compareTo(Version o) {
		// Ordering ignores case but equals does not, so "V1" and "v1" compare as 0 yet are not
		// equal.
		return text().compareToIgnoreCase(o.text());
	}

	@Override
	public boolean equals(Object obj) {
		if (this==obj){ 
			return true;
		}
		if (obj instanceof Version){
			Version other = (Version) obj;
			
			return text().equals(other.text());
		}
		
		return false;
	}
	@Override
	public int hashCode() {
		return text().hashCode();
	}

	@Override
	public String text() {
		return text;
	}

	@Override
	public String toString() {
		return text();
	}
}
