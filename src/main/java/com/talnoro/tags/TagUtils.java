package com.talnoro.tags;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class. Provides more specific/useful operations on sets of tags and
 * individual tags.
 * <p>
 * Most of these operations revolve around the extraction of data for the tagset
 * and should be used in preference to reusing utility methods from other
 * spaces.
 * 
 */
public class TagUtils {

    /** The string that references the start and end of a tag. */
    public static final String TAG_REFERENCE = "%%";

    /** Regex used to match a tag reference and capture the tag name. */
    public static final String TAG_REFERENCE_REGEX = "%%([^%].*?)%%";

    /** Regex used to extract the tag name from within a field context. */
    public static final String TAG_NAME_REGEX = "(.*?)(?:\\[.*?\\])?";

    public static final Pattern TAG_REFERENCE_PATTERN = Pattern.compile(TAG_REFERENCE_REGEX);
    
    public static final Pattern TAG_NAME_PATTERN = Pattern.compile(TAG_NAME_REGEX);

    /**
     * Get an icon if present representing the supplied tag. Returns null if no
     * icon is present.
     * 
     * @param tagName
     *            The name of the tag.
     * @param tds
     *            The datastore.
     * @return The icon representing the tag or null.
     */
    public static Icon getIcon(String tagName, TagDataStore tds) {
        try {
            return tds.getDescriptor(tagName).getIcon();
        } catch (TagNotFoundException e) {
            return null;
        }
    }

    /**
     * Creates a duplicate of give Tag object using the factory of the
     * original tag.
     * 
     * @param tag
     *            The tag to duplicate.
     * @return The tag object.
     */
    public static Tag copyOf(Tag tag) {
        String name = tag.getName();
        String description = tag.getDescription();
        Object defaultValue = tag.getDefaultValue();

        Tag copy = tag.getFactory().createTag(name);
        copy.setDescription(description);
        copy.setDefaultValue(defaultValue);
        return copy;
    }

    /**
     * Set specific properties on a tag.
     * 
     * @param tagName
     *            The name of the tag to set.
     * @param desc
     *            The description of the tag.
     * @param defaultValue
     *            The default value of the tag.
     * @param isExecutionScope
     *            True if the tag should be "execution scoped".
     * @param isInput
     *            True if the tag is an interface input.
     * @param isOutput
     *            True if the tag is an interface output.
     * @param tds
     *            The datastore to use to store these properties.
     */
    public static void setTag(String tagName, String desc, Object defaultValue, boolean isExecutionScope, boolean isInput, boolean isOutput, TagDataStore tds) {
        TagProperties props = new TagProperties();
        props.putProperty(UserTagConstants.SCOPE_EXECUTION, isExecutionScope);
        props.putProperty(UserTagConstants.INTERFACE_INPUT, isInput);
        props.putProperty(UserTagConstants.INTERFACE_OUTPUT, isOutput);
        tds.newValue(tagName, desc, defaultValue, null, props);
    }
    
	/**
	 * A small string utility for quickly checking the existence of tags.
	 * 
	 * @param text
	 *            The text to search.
	 * @return True if the string contains tags; false otherwise.
	 */
	private static boolean X_containsTags(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		int open = text.indexOf(TAG_REFERENCE);
		// Needs a second marker starting at least two characters after the first, so "%%%" is
		// rejected while "%%a%%" and "%%%%" both count as containing tags.
		if (open >= 0 && text.indexOf(TAG_REFERENCE, open + TAG_REFERENCE.length()) > open + 1) {
			return true;
		}
		return false;
	}

    /**
	 * Runs over the supplied strings and returns true if any of them have
	 * tags inline.
     * @param texts String...
     * @return boolean True if any of the strings have tags inline.
     */
    public static boolean containsTags(final String... texts) {
        for (String text : texts) {
            if (X_containsTags(text)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Identify if a given tag name is valid. 
     * @param tagName
     * 		 	The tag name
     * @return True if it is valid, else returns false.
     */
    public static boolean validTagName(final String tagName) {
		return validTagName(tagName, null);
	}

	/** Identify if a given tag name is valid. 
	 * @param tagName
	 * 		 	The tag name
	 * @param reason
	 * 			If not null, and invalid, put the reason in {@code reason[0].} 
	 * @return True if it is valid, else returns false.
	 */
	public static boolean validTagName(final String tagName, final String[] reason) {
		
		boolean valid = true;
		
		if (StringUtils.isBlank(tagName)) {
			valid = false;
			if(reason != null){
				reason[0] = GHMessages.TagUtils_notBeBlankTagName;
			}
		}
		else if (tagName.startsWith("%") || tagName.endsWith("%") || tagName.contains("%%")) {
			valid = false;
			if(reason != null){
				reason[0] = GHMessages.TagUtils_tagNameNotStEndWithChar;
			}
		}
		
		return valid;
	}

    /**
     * Extracts the tag name and optional index value. For example "abc[1]" will
     * return a pair of &lt;"abc", "1"&gt;. If there is no index value then the
     * second value will be null.
     * 
     * @param text
     *            the string to extract the name and index value from.
     * @return a pair of name and index.
     */
    public static PairValue<String, String> getNameAndIndex(String text) {
        String tagName = text;
        String indexValue = null;
        
        int openIndex = text.indexOf("[");
        int endIdex = text.lastIndexOf("]");
        // An index is taken only when there is at least one character between the first '[' and
        // the last ']', so "abc[]" keeps the whole text as the name and "a[b[1]]" gives index
        // "b[1]".
        if (openIndex != -1 && endIdex != -1 && endIdex > openIndex+1) {
            tagName = text.substring(0, openIndex);
            // The index is trimmed but the name is not, so "abc [ 1 ]" yields "abc " and "1".
            indexValue = text.substring(openIndex+1, endIdex).trim();
        }
        
        return PairValue.of(tagName, indexValue);
    }

    /**
     * Analyze a string extracting the names of all tags contained within it
     * that exist in the data store and satisfy the predicate.
     * 
     * @param string
     *            THe string to parse; null means a return of an empty set.
     * @return The names of the matching tags.
     */
    public static Set<String> extractTagNames(String string, TagDataStore tds, Predicate<Tag> predicate) {
        Set<String> ret = new HashSet<String>();
        
        for (String name : extractTagNames(string)) {
            if (tds.contains(name)) {
                if (predicate.apply(tds.getTag(name))) {
                    ret.add(name);
                }
            }
        }
        
        return ret;
    }

    /**
     * Analyze a string extracting the names of all tags contained within it,
     * in the order they are found.
     * 
     * @param text
     *            The string to parse; null means a return of an empty set.
     * @return The names of the tags.
     */
    public static Set<String> extractTagNames(String text) {
        return extractTagNames(text, new LinkedHashSet<String>());
    }

    /**
     * Analyze a string extracting the names of all tags contained within it,
     * including tag names used as non-numeric indexes, and add them to the
     * supplied collection.
     * 
     * @param target
     *            The string to parse.
     * @param names
     *            The collection to add to; if null a new set is created.
     * @return The collection of names.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Collection<? super String>> T extractTagNames(String target, T names) {
        // An unchecked cast is needed to supply a default collection; a caller whose T is not a
        // LinkedHashSet supertype would get a ClassCastException on use.
        if (names == null) {
            names = (T) new LinkedHashSet<String>();
        }
        if (target != null) {
            List<String> references = new ArrayList<String>();
            X_extractTagNames(target, references);
            for (int i = 0; i < references.size(); i++) {
                // Each reference is split into name and index so that a tag used as an index, as
                // in "arr[idx]", adds both "arr" and "idx".
                X_extractIndexTagNames(references.get(i), names);
            }
            return names;
        }
        return names;
    }

    private static void X_extractTagNames(String data, Collection<? super String> names) {
        if (data != null) {
            int indexOpeningTag = data.indexOf(TAG_REFERENCE);
            // Requires at least one character after the opening marker before searching for a
            // closing one; an unmatched marker ends the scan.
            if (indexOpeningTag != -1 && indexOpeningTag + 2 < data.length()) {
                int indexClosingTag = data.indexOf(TAG_REFERENCE, indexOpeningTag + 2);
                if (indexClosingTag != -1) {
                    String tagName = data.substring(indexOpeningTag + 2, indexClosingTag);
                    // Empty names from "%%%%" are skipped, and duplicates are skipped within this
                    // list only.
                    if (!names.contains(tagName) && tagName.length() > 0) {
                        names.add(tagName);
                    }
                    // continue with the remainder after the closing marker
                    if (indexClosingTag + 2 < data.length()) {
                        // Recursion depth grows with the number of references in the string.
                        X_extractTagNames(data.substring(indexClosingTag + 2), names);
                    }
                }
            }
        }
    }

    private static <T extends Collection<? super String>> void X_extractIndexTagNames(String target, T names) {
        PairValue<String, String> pair = getNameAndIndex(target);
        names.add(pair.getFirst());
        String index = pair.getSecond();
        if (index != null) {
            try {
                // Only an integer-parsable index is treated as a literal; anything else, including
                // "1.5", is recursed into as a nested tag name.
                Integer.valueOf(index);
            } catch (NumberFormatException e) {
                // a non-numeric index is itself a tag name
                X_extractIndexTagNames(index, names);
            }
        }
    }
    
    public static final Predicate<Tag> IS_USER_TAG = new Predicate<Tag>() {
        @Override
        public boolean apply(Tag t) {
            if (TagType.USER == t.getType()) {
                return true;
            }
            return false;
        }
    };

    /**
     * Analyze a string extracting the names of all tags contained within it.
     * Returns a Set of strings representing the names of the tags. Tags other
     * than User tags are not returned.
     * 
     * @param string
     *            The string to parse.
     * @return the parsed data.
     */
    public static Set<String> extractUserTagNames(String string, TagDataStore tds) {
        return extractTagNames(string, tds, IS_USER_TAG);
    }

    /**
     * Gets the name of the tag that the expression represents. If the
     * expression only represents one tag reference then this is tag name is
     * returned. If there is more then one tag reference or the expression
     * includes free text then null is returned.
     * <p>
     * Examples:
     * <ul>
     * <li>Expression = %%tag1%%%%tag2%%, so return null</li>
     * <li>Expression = %%tag1%%, so return tag1</li>
     * <li>Expression = %%tag1%% abc, so return null</li>
     * </ul>
     * 
     * @param expression
     *            an expression
     * @return the name of the tag that the expression represents
     */
    public static String getOnlyTagName(String expression) {
        if (expression == null) { 
            return null;
        }

        // if it starts & ends with the tag markers and there is only 2 tag
        // markers in the expression then thats the tag
        if (expression.startsWith(TAG_REFERENCE) && expression.endsWith(TAG_REFERENCE)
            && expression.length() > 4) {
            String tagName = expression.substring(2, expression.length() - 2);
            // Any inner marker means several references, e.g. "%%a%%%%b%%" gives "a%%%%b" and
            // returns null.
            if (tagName.indexOf(TAG_REFERENCE) == -1) {
                return tagName;
            }
        }
        return null;
    }

    /**
     * Determines if the specified expression represents only one tag reference.
     * 
     * @param expression
     *            the expression to check
     * @return true if the expression only represents one tag reference
     */
    public static boolean isOnlyTag(String expression) {
        return getOnlyTagName(expression) != null;
    }

    /**
     * Parses a string of tags and strings into a List of PairValue objects.
     * The boolean of each pair is true if the text is a tag reference.
     * 
     * @param string
     *            The string containing the tag references.
     * @return a list of strings and tags
     */
    public static List<PairValue<String, Boolean>> parseTagString(String string) {
        List<PairValue<String, Boolean>> tokens = new ArrayList<PairValue<String, Boolean>>();

        if (string != null) {
            Matcher m = TAG_REFERENCE_PATTERN.matcher(string);

            int startPrevious = 0;
            while (m.find()) {
                int endPrevious = m.start();
                // Adjacent references produce no empty literal token between them.
                if (startPrevious != endPrevious) {
                    tokens.add(PairValue.of(string.substring(startPrevious, endPrevious), false));
                }

                startPrevious = m.end();
                // The token keeps its surrounding markers, e.g. "%%x%%", not just the name.
                tokens.add(PairValue.of(m.group(), true));
            }

            if (string.length() > startPrevious) {
                tokens.add(PairValue.of(string.substring(startPrevious, string.length()), false));
            }

            return tokens;
        } else {
            return tokens;
        }
    }
    
    /**
	 * Runs a process over strings to look for tag references. References of
	 * the type %%XYZ%% will result in the addition of XYZ.
     * @param texts String... The texts to check
     * @return List of <String> 
     */
    public static List<String> extractTags2(String... texts) {
    	List<String> ret = new ArrayList<String>();
    	
    	for (String text : texts) {
			if (text == null) {
				continue;
			}
			
			X_populateTagReferences(text, ret);
		}
    	
    	return ret;
    }
    
    private static void X_populateTagReferences(String text, List<String> names) {
        // parse the text in a linear fashion for embedded references. Add tag
        // references to the stack.
        StringBuilder out = new StringBuilder(text);
        int pos = 0;
        int tagIndex;
        while ((tagIndex = X_tagMarkerPos(pos, out)) != -1) {
            int endIndex = X_tagMarkerPos(tagIndex + 2, out);
            // When the closing marker is not after the opening one the loop repeats with pos
            // unchanged.
            if (endIndex > tagIndex) {
                String tagName = out.substring(tagIndex + 2, endIndex);
                if (!names.contains(tagName)) {
                    names.add(tagName);
                }
                // process this reference
                pos = endIndex + 2;
                // The matched reference is replaced by the whole original text, and pos is then
                // moved to tagIndex plus that text's length, so scanning resumes after the
                // inserted copy.
                String substituteText = text.toString();
                out.replace(tagIndex, pos, substituteText);
                pos -= (pos - tagIndex) - substituteText.length();
            } else if (endIndex == -1) {
                // no end to tag reference, so end of input
                break;
            }
        }
    }

    /**
     * Given a forwarding start find the position of a tag marker within
     * the forwarding input.
     * 
     * @param fromPos
     *            The start position.
     * @param buf
     *            The buffer containing the code.
     * @return The index of the next tag marker or -1 if the end was
     *         reached.
     */
    private static int X_tagMarkerPos(int fromPos, StringBuilder buf) {
        int len = buf.length();
        for (int i = fromPos; i < len; i++) {
            if (buf.charAt(i) == '%') {
                if (i + 1 != len) {
                    if (buf.charAt(i + 1) == '%') {
                        // found tag marker
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Process an integer value
     * 
     * @param context
     *            the current processing context
     * @param value
     *            the string to process
     * @param defaultValue
     *            the value to return if the string is not an int
     * @return the string value as an int if it is a number, otherwise
     *         defaultValue
     */
    public static int processIntTagValue(TagReplacingProcessingContext context, String value, int defaultValue) {

        int retValue = defaultValue;
        if (value != null) {
            // Tags are replaced before parsing, so "%%port%%" resolves to its value first; a
            // non-integer result keeps the default.
            value = context.getTagReplacedString(value);
            try {
                retValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // not an number, return default value
            }
        }
        return retValue;
    }

    /**
     * Turns the name provided into its tag reference encapsulated by the TAG
     * REFERENCE strings
     * 
     * @param string
     *            THe name to convert.
     * @return See above.
     */
    public static String asTagReference(String string) {
        return new StringBuilder().append(TAG_REFERENCE).append(string).append(TAG_REFERENCE).toString();
    }

    /**
     * Returns a string representing the tag that can be used within ecma script
     * to reference the tag e.g.,a tag called GHC would return:
     * tags["GHC"]
     * 
     * @param tagName
     *            The name of the tag to get a string literal for.
     * @return A string representing the tag.
     */
    public static String asEcmaTagReference(String tagName) {
        return new StringBuilder().append("tags[\"").append(tagName).append("\"]").toString();
    }


    private static final String PROJECT_ROOT_DIRECTORY_TAG = "PROJECT/ROOT_DIRECTORY";
    /**
     * Returns a string which is the file path relative to the project's root
     * directory (if the project has one) using the path tag "%%PROJECT/ROOT_DIRECTORY%%"
     * @param tds The tag data store {@link TagDataStore}
     * @param file The file path {@link File}
     * @return A file path relative to the root directory
     */
    public static String getProjectRelativePath(final TagDataStore tds, File file) {
		try {
			Object rootDirectory = tds.getValue(PROJECT_ROOT_DIRECTORY_TAG);
			// The stored root value is turned into a path with toString; a null value uses the
			// current working directory as the base.
			return TaggedFilePathUtils.createTagReplacedPath(file.toURI(), new File(rootDirectory == null ? "" : rootDirectory.toString()).toURI(), PROJECT_ROOT_DIRECTORY_TAG);
		} catch (TagNotFoundException e) {
			// With no root tag, the current working directory is used as the base.
			return TaggedFilePathUtils.createTagReplacedPath(file.toURI(), new File("").toURI(), PROJECT_ROOT_DIRECTORY_TAG);
		}
    }
}
