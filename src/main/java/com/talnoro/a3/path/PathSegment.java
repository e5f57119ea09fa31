/*
 * Represents one immutable path step as a name plus an Integer occurrence. An occurrence of 0
 * means unique, null means wildcard, and any other value is an index among siblings with the same
 * name. The static helpers hold formatting, equality, hashing and parsing for any IPathSegment, so
 * PathRoots reuses the formatting.
 */
package com.talnoro.a3.path;

/**
 * Message paths are represented as a list of path segments with a name of the
 * node and the node's occurrence.
 */
public final class PathSegment implements IPathSegment {

	private final static String WILDCARD_CHAR = "*"; //$NON-NLS-1$

	/**
	 * Represents a unique path segment (i.e. the name is unambiguous) at the
	 * nearest point to the root where the name is unique.
	 */
	final static int UNIQUE = 0;

	private final String name;
	private final Integer occurrence;

	/**
	 * Formats a segment as its name, followed by the occurrence in brackets
	 * (or the wildcard character) unless the segment is unique.
	 *
	 * @param self
	 *            the segment to format.
	 * @return the string representation of the segment.
	 */
	static String asString(IPathSegment self) {
		// Example: occurrence 0 gives "a", 2 gives "a[2]", and null gives "a[*]".
		if( self.isUnique() ) {
			return self.name();
		}

		StringBuilder sb = new StringBuilder(self.name());
		sb.append( "[" ); //$NON-NLS-1$
		sb.append( self.occurrence() == null ? PathSegment.WILDCARD_CHAR : self.occurrence() );
		sb.append( "]" ); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Compare the identifying fields of this path.
	 *
	 * @param obj
	 *            the other path to compare with this one.
	 * @return {@code true} if the other object is a path and has the same path
	 *         elements.
	 */
	static boolean equals(IPathSegment self, Object obj) {
		// Compares name and occurrence, each null-safe, against any IPathSegment, not only a
		// PathSegment.
		if( self == obj ) {
			return true;
		}
		if( !( obj instanceof IPathSegment ) ) {
			return false;
		}

		IPathSegment other = (IPathSegment) obj;
		if( self.name() == null ) {
			if( other.name() != null ) {
				return false;
			}
		} else if( !self.name().equals( other.name() ) ) {
			return false;
		}

		if( self.occurrence() == null ) {
			if( other.occurrence() != null ) {
				return false;
			}
		} else if( !self.occurrence().equals( other.occurrence() ) ) {
			return false;
		}

		return true;
	}

	/**
	 * Built from the same two fields as equals, so equal segments hash equally.
	 */
	static int hashCode(IPathSegment segment) {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ( segment.name() == null ? 0 : segment.name().hashCode() );
		result = prime
				* result
				+ ( segment.occurrence() == null ? 0 : segment.occurrence()
						.hashCode() );
		return result;
	}

	static IPathSegment valueOf(String segment) {
		// assume name is the entire input string to start
		String name = segment;
		// unique by default, if no occurrence ends with ']' assume it is part
		// of name
		Integer index = UNIQUE;

		int finish, start;
		// Parses the last bracket pair: "item[3]" gives item with 3, "item[*]" a wildcard, and
		// "item[0]" a unique item. Non-numeric bracket text, as in "a[b]", makes the whole string
		// the name, and the segment stays unique. A string without a bracket pair is all name.
		if ( ( finish = segment.lastIndexOf( "]" ) ) != -1 ) { //$NON-NLS-1$
			if ( ( start = segment.lastIndexOf( "[", finish - 2 ) ) != -1 ) { // 2 provides min length of 3 (one char index and 1 for each brackets) //$NON-NLS-1$
				// get the name segment
				name = segment.substring( 0, start );
				String indexString = segment.substring( start + 1, finish );
				if( indexString.equals( WILDCARD_CHAR ) ) {
					index = null;
				}
				else {
					try {
						index = Integer.parseInt( indexString );
					} catch( NumberFormatException e ) {
						name = segment; // not an index, so the whole segment is the name
					}
				}
			}
		}

		return new PathSegment( name, index );
	}

	/**
	 * Constructor for a unique path segment.
	 *
	 * @param name
	 *            the segment name
	 */
	public PathSegment( String name ) {
		// Occurrence 0 marks the segment unique, so it renders as the bare name.
		this( name, UNIQUE );
	}

	/**
	 * Constructor that takes an optional occurrence parameter. The occurrence
	 * is the number of segments with the same name that appear before this one
	 * at the same level.
	 *
	 * @param name
	 *            the segment name.
	 * @param occurrence
	 *            the index of the segment (0-based)
	 */
	public PathSegment( String name, Integer occurrence ) {
		// A null occurrence makes a wildcard; the value gets no other check.
		super();
		this.name = name;
		this.occurrence = occurrence;
	}

	/**
	 * Copy constructor
	 *
	 * @param segment
	 *            a segment to copy
	 */
	PathSegment(IPathSegment segment) {
		// Copies only the name and occurrence, so the copy is always a PathSegment, whatever the
		// source type.
		this(segment.name(), segment.occurrence());
	}

	/*
	 *
	 * @return the string form of this segment, including any occurrence index
	 */
	@Override
	public String asString() {
		return asString(this);
	}

	@Override
	public boolean equals(Object obj) {
		return equals(this, obj);
	}

	@Override
	public int hashCode() {
		return hashCode(this);
	}

	@Override
	public String name() {
		return this.name;
	}

	@Override
	public Integer occurrence() {
		return this.occurrence;
	}

	@Override
	public String toString() {
		return asString();
	}

	@Override
	public boolean isUnique() {
		// Only an occurrence of exactly 0 counts as unique; null (wildcard) and every other index
		// do not.
		if (occurrence != null && occurrence.intValue() == UNIQUE) {
			return true;
		} else {
			return false;
		}
	}
}
