/*
 * Builds, parses, formats and rewrites message paths, each a list of IPathSegment values whose
 * first element is normally a PathRoot. An instance holds a mutable LinkedList of segments. The
 * add, allOccurrences and replace methods rewrite that list in place through list iterators, and
 * build then takes an unmodifiable snapshot. The class is also a SegmentVisitor, so PathObject can
 * push segments into it while walking a MessageFieldNode tree from the top down. Static helpers
 * convert between paths and '/'-joined strings and switch segments between fixed occurrences and
 * wildcards. They also collapse collections of paths that differ only in occurrences into one
 * wildcarded path per shape.
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Supports the building of message paths - {@link IPathSegment} instances and
 * lists of instances.
 */
public final class PathBuilder implements SegmentVisitor, Cloneable {

	/**
	 * Filter paths for "wherever" they match a condition.
	 */
	@SuppressWarnings("javadoc")
	public static enum Where implements Predicate< IPathSegment > {
		/**
		 * Matches every segment whose occurrence is not 0, which covers later occurrences and
		 * wildcards. Passed to allOccurrences(Predicate), it turns a[2] into a[*] and leaves a
		 * unique segment b as it is.
		 */
		NotUnique {
			@Override
			public boolean apply( IPathSegment segment ) {
				return ! segment.isUnique();
			}
		};

	}

	/**
	 * Strategy used by getMinimalSet. id returns the grouping key for a value. merge combines a
	 * newly seen value (first argument) with the value already stored under the same key (second
	 * argument) and returns what replaces it.
	 */
	@SuppressWarnings("javadoc")
	interface MinimalSetServices< T > {

		Object id( T path);

		T merge( T thisPath, T minimalPath);

	}

	/**
	 * Singleton predicate form of isWildcarded(IPathSegment), handed out by isWildcarded() so
	 * filtering needs no new object per call.
	 */
	private enum IsWildcarded implements Predicate<IPathSegment> {
		INSTANCE;

		@Override
		public boolean apply(IPathSegment segment) {
			return isWildcarded(segment);
		}
	}

	/**
	 * Parses the path root into an {@link IPathSegment}
	 *
	 * @param root
	 *            a path root to parse
	 * @return the parsed root segment
	 */
	private static IPathSegment asPathRoot(String root) {
		// Uses the enum's own valueOf, so the token must exactly match a PathRoots constant name
		// such as BODY, or an IllegalArgumentException is thrown. Brackets are not parsed for
		// roots.
		return PathRoots.valueOf(root);
	}

	/**
	 * Parses the string into an {@link IPathSegment}
	 *
	 * @param segment
	 *            the string representation of a segment
	 * @return the parsed segment
	 */
	public static IPathSegment asPathSegment(String segment) {
		return PathSegment.valueOf(segment);
	}

	/**
	 * Appends a user-friendly string of the path elements to the string
	 * builder.
	 *
	 * @param sb
	 *            a string builder for string output
	 * @param path
	 *            a list of {@link IPathSegment} instances.
	 */
	public static void asShortDisplayString(StringBuilder sb, List<IPathSegment> path) {
		// Strips a leading "{...}" prefix up to the last closing brace, so "{ns}item[2]" shows as
		// "item[2]". The "{}" placeholder for an empty name shows as an empty string. Any other
		// text, including roots, is kept as asString renders it.
		Function< IPathSegment, String > f1 = new Function< IPathSegment, String >() {

			@Override
			public String apply( IPathSegment from ) {
				String text = from.asString();
				int startFrom = 0;
				if( text.startsWith( "{" ) && ( startFrom = text.lastIndexOf( "}" ) ) != -1 ) {
					text = text.substring( startFrom + 1 );
				}

				return text;
			}

		};

		// Segments are joined with a plain '/', so a '/' inside a name is not escaped here as it
		// is by asString.
		sb.append(StringUtils.join( Collections2.transform( path, f1 ).iterator(), '/' ));
	}

	/**
	 * Creates a regular ('/' delimited) string for a path.
	 *
	 * @param path
	 *            a list of {@link IPathSegment} instances.
	 * @return a string representation for the path
	 */
	public static String asString( List< IPathSegment > path ) {
		// Each segment keeps its full form, as in BODY/a[2]/b[*]/c, and the join goes through
		// joinDoubleEscape rather than the plain join used for display.
		return com.talnoro.utils.StringUtils.joinDoubleEscape( Collections2.transform( path, new Function< IPathSegment, String >() {

			@Override
			public String apply( IPathSegment from ) {
				return from.asString();
			}

		} ).iterator(), '/' );
	}

	/**
	 * Creates a path list from a path string.
	 *
	 * @param path
	 *            the path of message elements as a string. Separate elements
	 *            are separated using '/' character and the first element names
	 *            a {@link PathRoots} constant e.g.
	 *
	 *            BODY/element1/element2
	 * @return a list of message path elements
	 */
	public static List< IPathSegment > valueOf( String path ) {
		// Token 0 must name a root, and every later token is parsed by PathSegment.valueOf. For
		// example, "BODY/item[3]/value" yields BODY, item with occurrence 3, and a unique value.
		List<String> tokens = com.talnoro.utils.StringUtils.splitDoubleEscaped( path, '/' );

		List< IPathSegment > segments = new ArrayList<IPathSegment>( tokens.size() );

		// root
		segments.add( asPathRoot(tokens.get( 0 )) );

		// Collections2.transform gives a lazy view, but addAll copies it at once, so the returned
		// ArrayList holds parsed segments and can be modified freely.
		segments.addAll(Collections2.transform( tokens.subList( 1, tokens.size() ), new Function< String, IPathSegment >() {
			@Override
			public IPathSegment apply(String from) {
				return asPathSegment(from);
			}
		} ));

		return segments;
	}

	/**
	 * Working path, kept as a LinkedList because the rewrite methods replace elements in place
	 * through ListIterator.set while walking it. The constructors ensure that the first element,
	 * when present, is a PathRoot.
	 */
	private final List< IPathSegment > segments = new LinkedList< IPathSegment >();

	/**
	 * Builder with an initial path to seed the new path.
	 *
	 * @param path
	 *            a list of {@link IPathSegment} instances to start with
	 */
	public PathBuilder( List< IPathSegment > path ) {
		// An empty path is accepted, but a non-empty one must start with a root. The segments are
		// copied, so later edits to this builder never change the caller's list.
		if (!path.isEmpty() && !(path.get( 0 ) instanceof PathRoot)) {
			throw new IllegalArgumentException( MessageFormat.format(GHMessages.PathBuilder_pathStartRoot, asString( path ) ));
		}
		this.segments.addAll(path);
	}

	/**
	 * Constructor that uses a path object as the start of the path.
	 *
	 * @param root
	 *            the object provides the root (start) of the path.
	 */
	public PathBuilder( PathRoot root ) {
		// A null root is rejected here, so every builder made by this constructor starts with a
		// root.
		if( root == null ) {
			throw new NullPointerException( GHMessages.PathBuilder_nullRoot );
		}
		segments.add(root);
	}

	@Override
	public PathBuilder clone() {
		// Goes through the list constructor, so the copy has its own segment list and shares the
		// segment objects. newChildPaths relies on this to extend one parent path once per child.
		return new PathBuilder( segments );
	}

	/**
	 * Add an arbitrary segment to the path.
	 *
	 * @param segment
	 *            a segment to add to the end of the path.
	 * @return the current builder.
	 */
	private PathBuilder add( IPathSegment segment ) {
		// Appends without any check. The public overloads reach this only through the
		// SegmentVisitor methods, which always create a PathSegment.
		segments.add(segment);
		return this;
	}

	/**
	 * Add a named element to the path.
	 *
	 * @param name
	 *            the element to add to the path.
	 * @return the current builder.
	 */
	public PathBuilder add( String name ) {
		// The cast selects the SegmentVisitor overload. That overload ignores the node, and the
		// segment it adds is unique (occurrence 0).
		add( (MessageFieldNode)null, name);
		return this;
	}

	/**
	 * Add a named element to the path, with the occurrence index of the other
	 * elements with the same name at the same level.
	 *
	 * @param name
	 *            the element to add to the path.
	 * @param occurance
	 *            the 0-based occurrence index of the element
	 * @return the current builder.
	 */
	public PathBuilder add( String name, int occurance ) {
		// An occurrence of 0 gives the same unique segment as add(String); any other value renders
		// as name[n].
		add( (MessageFieldNode)null, name, occurance);
		return this;
	}

	@Override
	public void add( MessageFieldNode node, String name ) {
		add( new PathSegment( name ) );
	}

	@Override
	public void add( MessageFieldNode node, String name, int occurance ) {
		add( new PathSegment(name, occurance ));
	}

	/**
	 * Replace all occurrence segments with wildcards.
	 *
	 * @return the current builder.
	 */
	public PathBuilder allOccurrences() {
		// alwaysTrue converts every non-root segment that has an occurrence, unique ones included,
		// so BODY/a/b[2] becomes BODY/a[*]/b[*].
		return allOccurrences( Predicates.<IPathSegment>alwaysTrue() );
	}

	/**
	 * Convert some segments into wildcards.
	 *
	 * @param where
	 *            the predicate used to identify where the segment is converted
	 *            to a wildcard segment.
	 * @return the current builder.
	 */
	public PathBuilder allOccurrences( Predicate< ? super IPathSegment > where ) {
		ListIterator< IPathSegment > i = segments.listIterator();
		while( i.hasNext() ) {
			IPathSegment segment = i.next();
			// Roots are skipped. Segments with a null occurrence are skipped too, because they are
			// wildcards already. The predicate is consulted only for the remaining segments.
			if( !( segment instanceof PathRoot ) && segment.occurrence() != null && where.apply( segment ) ) {
				i.set( asWildcard( segment ) );
			}
		}
		return this;
	}

	/**
	 * Replaces any occurrence in a segment with a wildcard.
	 * 
	 * @param segment
	 *            a segment to be converted to a wildcard
	 * @return a new segment with the same name and {@code null} for
	 *         occurrence.
	 */
	public static IPathSegment asWildcard(IPathSegment segment) {
		// Keeps only the name. The occurrence becomes null, which isWildcarded reports as a
		// wildcard and asString renders as name[*].
		return new PathSegment(segment.name(), null);
	}

	/**
	 * Determines whether a segment is a wildcard - a segment where the
	 * occurrence is not known but must not be unique, i.e. equal to 0.
	 *
	 * @param segment
	 *            a potential wildcard segment.
	 * @return {@code true} if the segment is a wildcard
	 */
	public static boolean isWildcarded(IPathSegment segment) {
		// A null occurrence already makes PathSegment.isUnique false. The isUnique test also keeps
		// roots out, since PathRoots report unique while their occurrence is null.
		if( ! segment.isUnique() && segment.occurrence() == null ) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a predicate that returns {@code true} if it is a wildcard
	 * segment. Wildcard segments do not have a unique index defined to find
	 * instances.
	 * 
	 * @return a wildcard predicate
	 */
	public static Predicate< IPathSegment > isWildcarded() {
		return IsWildcarded.INSTANCE;
	}

	/**
	 * Finish the builder and return an immutable path.
	 *
	 * @return a path as a list of path segments
	 */
	public List< IPathSegment > build() {
		// Copies into a fresh ArrayList before wrapping it, so the result is a snapshot that later
		// calls on this builder do not change.
		return Collections.unmodifiableList( new ArrayList<IPathSegment>( segments ) );
	}

	/**
	 * Replaces groups of wildcards with their resolved occurrence index.
	 *
	 * @param occurrences
	 *            the index of the occurrences to provide to a group of
	 *            wildcards. The first group of wildcards encountered on the
	 *            path is resolved with the first occurrence provided, the
	 *            second wildcard resolved with the second occurrence index and
	 *            so on.
	 * @return the current builder
	 */
	public PathBuilder replaceWildcards( int... occurrences ) {
		// Index into occurrences, advanced once for each wildcard replaced. Example:
		// BODY/a[*]/b/c[*]/d[*] with (2, 5) becomes BODY/a[2]/b/c[5]/d[*]. Once the values run
		// out, the remaining wildcards are left as they are.
		int i = 0;
		ListIterator< IPathSegment > j = segments.listIterator();
		while( j.hasNext() ) {
			IPathSegment segment = j.next();
			if( i >= occurrences.length ) {
				return this;
			}

			if( isWildcarded(segment) ) {
				// withOccurrence also renames numeric names, so a wildcard named "4" given 2
				// becomes a segment named "2" with occurrence 2.
				j.set( withOccurrence( segment, occurrences[ i++ ] ) );
			}
		}
		return this;
	}

	/**
	 * Replace all wildcards in the path with the specified occurrence index.
	 *
	 * @param occurrence
	 *            the index of the occurrence to provide to a group of wildcards.
	 * @return the current builder
	 */
	public PathBuilder replaceAllWildcards( int occurrence ) {
		// Every wildcard gets the same value. replaceAllWildcards(0) therefore turns all wildcards
		// into unique segments, since occurrence 0 is the unique marker.
		ListIterator< IPathSegment > j = segments.listIterator();
		while( j.hasNext() ) {
			final IPathSegment segment = j.next();
			if( isWildcarded( segment ) ) {
				j.set(withOccurrence(segment, occurrence));
			}
		}
		return this;
	}

	/**
	 * Sets the same occurrence index on every segment except the path root.
	 *
	 * @param occurrence
	 *            the occurrence index to assign to all segments on the path.
	 *            If the occurrence is {@code null} then all segments become
	 *            wildcards.
	 * @return the current builder
	 */
	public PathBuilder replaceAllOccurrences( Integer occurrence ) {
		ListIterator< IPathSegment > j = segments.listIterator();
		while( j.hasNext() ) {
			IPathSegment segment = j.next();
			// Every non-root segment is rewritten, unique and wildcard ones included.
			// getMinimalPathSet calls this with 0 to erase all occurrences when it builds its
			// grouping key.
			if( !( segment instanceof PathRoots ) ) {
				j.set(withOccurrence(segment, occurrence));
			}
		}
		return this;
	}

	/**
	 * Creates a set of paths from a set including all elements' ancestor paths.
	 *
	 * @param paths
	 *            a set of base paths.
	 * @return a set of paths including paths that are part of any path provided
	 *         in the original {@code paths} parameter
	 */
	public static Set<List<IPathSegment>> getPathSetWithAllAncestors(Collection<List<IPathSegment>> paths) {
		// Example: BODY/a/b yields BODY, BODY/a and BODY/a/b, and prefixes shared by several
		// inputs collapse in the set. Each entry is a subList view backed by its input path, so
		// the input lists must not be structurally changed while the set is in use.
		Set<List<IPathSegment>> expandedPaths = new HashSet<List<IPathSegment>>();
		for( List< IPathSegment > path : paths) {
			for( int segmentIndex = 0; segmentIndex < path.size(); ++segmentIndex) {
				expandedPaths.add( path.subList( 0, segmentIndex + 1) );
			}
		}
		return expandedPaths;
	}

	/**
	 * Produces a path with the supplied occurrence. If the name of the path
	 * segment represents a number then it is also modified to make the path
	 * segment unique (as far as the builder is concerned).
	 * 
	 * @param segment
	 *            a path segment to apply the occurrence to
	 * @param occurrence
	 *            the 0-based occurrence index
	 * @return the new segment with occurrence applied
	 */
	public static IPathSegment withOccurrence( IPathSegment segment, Integer occurrence ) {
		// With a non-null occurrence, a name that is a natural number is replaced by that
		// occurrence, so ("3", 7) gives name "7" with occurrence 7. With null, the name is kept
		// and the result is a wildcard.
		String name = segment.name();
		if( occurrence != null ) {
			if (isNumber(name)) {
				name = Integer.toString( occurrence );
			}

			return new PathSegment( name, occurrence );
		} else {
			return new PathSegment( name, occurrence );
		}
	}

	/**
	 * Matches 0 or a digit string without leading zeros, so "007", "-1" and "" are not natural
	 * numbers.
	 */
	private static Pattern NATURAL_NUMBER_PATTERN = Pattern.compile("0|[1-9][0-9]*");

	/**
	 * Process the line and find out if it's of the form of natural number.
	 *
	 * @param text
	 *            an input string potentially of the form of a natural number.
	 * @return {@code true} if the input string is of the form of a natural
	 *         number
	 */
	public static boolean isNumber(String text) {
		// A null text counts as not a number instead of causing an exception.
		if(text != null) {
			return NATURAL_NUMBER_PATTERN.matcher(text).matches();
		}
		return false;
	}

	/**
	 * Lifts services over the first element of a pair, so grouping and merging look only at that
	 * element. The merged pair keeps the second value of the newer element, which getMinimalSet
	 * passes as the first argument.
	 */
	private static <A, B> MinimalSetServices<PairValue<A, B>> maintainSecond(
			final MinimalSetServices<A> support) {
		return new MinimalSetServices<PairValue<A, B>>() {
			@Override
			public Object id(PairValue<A, B> t) {
				return support.id(t.getFirst());
			}

			@Override
			public PairValue<A, B> merge(PairValue<A, B> t, final PairValue<A, B> that) {
				return PairValue.of(support.merge(t.getFirst(), that.getFirst()), t.getSecond());
			}
		};
	}

	/**
	 * Match equivalent paths and merge specific paths with the same unique
	 * identifiers into a single path with wildcard occurrences applied.
	 *
	 * @param paths
	 *            a set of paths to be processed
	 * @param <T>
	 *            the type of objects to be paired with the paths
	 * @return a minimal set of paths where paths that expand to the pattern
	 *         other paths are replaced with a single instance containing
	 *         wildcards instead of occurrences.
	 */
	public static <T> Set<PairValue<List<IPathSegment>, T>> getMinimalPathSet(Collection<PairValue<List<IPathSegment>,T>> paths) {
		// Paths are grouped by their string form with every non-root occurrence forced to 0, so
		// BODY/a[1]/b and BODY/a[2]/b share the key BODY/a/b.
		MinimalSetServices<PairValue<List<IPathSegment>, T>> services = maintainSecond( new MinimalSetServices<List<IPathSegment>>() {
			@Override
			public Object id(List<IPathSegment> t) {
				return asString(new PathBuilder(t).replaceAllOccurrences(0).build());
			}

			/**
			 * Merge two paths by replacing all corresponding indexes that are not
			 * the same with a wildcard.
			 *
			 * @param t
			 *            an occurrence index indexed list of unique segments
			 * @param that
			 *            another occurrence indexed list of unique segments
			 * @return a path with occurrences replaced with wildcards.
			 */
			@Override
			public List<IPathSegment> merge(final List<IPathSegment> t, final List<IPathSegment> that) {
				// Worked through: merging BODY/a[2]/b into BODY/a[1]/b makes a a wildcard because
				// the occurrences differ. It leaves b alone because both copies are unique, giving
				// BODY/a[*]/b. Segments that are already wildcards are never passed to the
				// predicate.
				PathBuilder builder = new PathBuilder(t).allOccurrences(new Predicate<IPathSegment>() {
					private int from = 0;

					@Override
					public boolean apply(IPathSegment thisSegment) {
						// Pairs segments by position: the index found in t selects the segment at
						// the same position in that.
						int index = from + t.subList(from, t.size()).indexOf(thisSegment);
						from = index + 1;
						IPathSegment thatSegment = that.get(index);
						// when the path indexes are the same or
						// both are unique then use the existing
						// path segment.
						if (thisSegment.equals(thatSegment) || (thisSegment.isUnique() && thatSegment.isUnique())) {
							return false;
						}
						return true;
					}
				});

				return builder.build();
			}
		});

		return getMinimalSet(paths, services );
	}

	/**
	 * Merge equivalent objects that represent similar paths.
	 *
	 * @param paths
	 *            a set of objects representing similar paths
	 * @param services
	 *            provides identity and merge operations for the similar paths
	 * @return a minimal set of paths with elements that represent similar paths
	 *         merged into a single path
	 */
	public static <T> Set<T> getMinimalSet(Collection< ? extends T > paths, MinimalSetServices<T> services) {
		// Keys are whatever services.id returns and rely on their equals and hashCode; for
		// getMinimalPathSet they are path strings.
		Map< Object, T > map = new HashMap< Object, T >();

		// The first value seen for a key is stored as it is. Every later value for that key is
		// merged with the stored one and replaces it. An empty input gives an empty set.
		for(T thisPath : paths) {
			Object pathString = services.id( thisPath );
			if( ! map.containsKey( pathString ) ) {
				map.put(pathString, thisPath);
			} else {
				T wildcardedPath = services.merge( thisPath, map.get(pathString) );
				map.put(pathString, wildcardedPath);
			}
		}

		// Copied into a HashSet, so values that end up equal collapse and the result has no
		// defined order.
		return new HashSet<T>(map.values());
	}

	/**
	 * Creates a path for a message element starting at the provided path root.
	 *
	 * @param root
	 *            path root of the path as provided by a path root. For general
	 *            paths use the {@link PathRoots#BODY} root. To locate paths to
	 *            expanded nodes use the expanders root - {@link PathRoots#EXPANDED}
	 * @param node
	 *            a node to be resolved to a path segment path
	 * @return the path to the node with the prepended path root, or
	 *         {@code null} if the node is {@code null}
	 */
	public static List< IPathSegment > createPathFromNode( PathRoot root, MessageFieldNode node ) {
		// Each call gets a fresh ContextAwareNameProvider.
		return createPathFromNode( new ContextAwareNameProvider(), root, node );
	}

	/**
	 * Creates a message path using the provided name provider starting from the
	 * provided root
	 *
	 * @param namer
	 *            a name provider for message elements
	 * @param root
	 *            a path root that the path originates from.
	 * @param node
	 *            a node to be resolved to a path segment path
	 * @return a message path for the provided node with the prepended path root
	 */
	public static List< IPathSegment > createPathFromNode( NameProvider namer, PathRoot root, MessageFieldNode node ) {
		// Walks up from node with StopAt.ROOT, which stops at the node that has no parent, so that
		// top node adds no segment. The top node itself therefore maps to just [root], and its
		// child c maps to [root, c].
		if( node != null ) {
			PathBuilder path = new PathBuilder( root );
			PathObject.getPathObject( path, node, PathObject.StopAt.ROOT, namer);
			return path.build();
		}
		return null;
	}

	/**
	 * Creates a set of paths representing this path's children. This builder
	 * is effectively the parent path for the resolved child paths.
	 *
	 * @param node
	 *            the parent node of the node's children
	 * @return a pair of a child node and a path builder to generate the child
	 *         path for each child node.
	 */
	public List<PairValue<MessageFieldNode, PathBuilder>> newChildPaths(NameProvider nameProvider, final MessageFieldNode node) {
		// Each child gets its own clone of this builder plus one segment, named and numbered by
		// PathObject.visitChildren. The first child named x stays unique, and the second child
		// named x gets x[1].
		final List<PairValue<MessageFieldNode, PathBuilder>> children = new ArrayList<PairValue<MessageFieldNode,PathBuilder>>( node.getChildCount() );
		SegmentVisitor visitor = new SegmentVisitor() {
			@Override
			public void add(MessageFieldNode child, String name) {
				PathBuilder childPath = PathBuilder.this.clone().add(name);
				children.add(PairValue.of(child, childPath));
			}

			@Override
			public void add(MessageFieldNode child, String name, int occurance) {
				PathBuilder childPath = PathBuilder.this.clone().add( name, occurance );
				children.add(PairValue.of(child, childPath));
			}
		};

		PathObject.visitChildren(visitor, node, nameProvider);

		return children;
	}


	/**
	 * Returns the path to a node from the expanded nodes
	 * <p/>
	 * If the node is the expanded node then it is the path from the expanded node
	 * <p/>
	 * If the node is a child of the expanded node then it is the path from the
	 * expanded node PLUS the child node
	 * <p/>
	 * If the node is not a child of the expanded node then it will be the path to
	 * the node with an EXPANDED path root
	 *
	 * @param node
	 *            The node to get the path for
	 * @return The path to the node including the expanded root, or null if the
	 *         node is null
	 */
	public static List<IPathSegment> createPathFromNodeToExpandedRoot( MessageFieldNode node ) {
		if( node != null ) {
			// StopAt.EXPANSION_WITH_ROOT ends the walk at the nearest node, the node itself or an
			// ancestor, that has field expander properties, and leaves that node out. With no such
			// node, the walk goes past the message's top node and includes it. The segments follow
			// the EXPANDED root.
			PathBuilder path = new PathBuilder( PathRoots.EXPANDED );
			PathObject.getPathObject( path, node, PathObject.StopAt.EXPANSION_WITH_ROOT, new ContextAwareNameProvider() );
			return path.build();
		}
		return null;
	}

	/**
	 * Remove the path root.
	 *
	 * @param path
	 *            a message path that begins with a path root
	 * @return the subpath of the path that doesn't begin with the root. If the
	 *         provided path doesn't start with a root then the same path is
	 *         returned.
	 */
	public static List< IPathSegment > withoutRoot( List< IPathSegment > path ) {
		// Returns a subList view rather than a copy. An empty path, or one without a leading root,
		// comes back unchanged.
		if (! path.isEmpty() && Iterables.getFirst(path) instanceof PathRoot) {
			return path.subList( 1, path.size() );
		}
		return path;
	}

	/**
	 * Removes the segment at the end of the supplied {@code path}
	 *
	 * @param path
	 *            a path to remove the last segment from
	 * @return the subpath of the provided {@code path} without the last
	 *         element.
	 */
	public static List<IPathSegment> removeLastSegment(List<IPathSegment> path) {
		// The path must be non-empty, since subList(0, -1) throws IndexOutOfBoundsException. The
		// result is a view backed by path.
		return path.subList(0, path.size()-1);
	}

	/**
	 * Creates a new copy of the supplied path.
	 * @param pathToCopy path to be copied
	 * @return a copy of the provided path
	 */
	public static List< IPathSegment > createCopy(List< IPathSegment > pathToCopy ) {
		// Each segment is rebuilt as a PathSegment from its name and occurrence, in a new
		// modifiable ArrayList that is independent of the input list.
		List< IPathSegment > copy = new ArrayList< IPathSegment >( pathToCopy.size() );
		for( IPathSegment segment : pathToCopy ) {
			copy.add( new PathSegment( segment ) );
		}
		return copy;
	}
}
