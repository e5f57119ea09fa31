package com.talnoro.a3.a3utils.files;

import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.TagValueProvider;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;

/**
 * Works with file paths that hold tags. A tagged path names a file relative to the folder that a
 * tag holds, e.g. {@code %%PROJECT/ROOT_DIRECTORY%%/schemas/a.xsd}; resolving it replaces each
 * {@code %%name%%} with the tag's value.
 */
public final class TaggedFilePathUtils {

    /** The tag holding the project's root folder. */
    public static final String PROJECT_ROOT_DIRECTORY_TAG = "PROJECT/ROOT_DIRECTORY"; //$NON-NLS-1$

    private static final String FILE_SCHEME = "file"; //$NON-NLS-1$

    /**
     * A folder named by a tag, against which chosen files are written as tagged paths.
     */
    public interface BaseDirectory {

        /**
         * @return the folder, as a URI
         */
        URI getURI();

        /**
         * @return the name of the tag holding the folder
         */
        String getTagName();
    }

    private TaggedFilePathUtils() {
    }

    /**
     * Replaces every tag in a path with its value (a null value gives an empty text).
     *
     * @param path the path, may hold tags
     * @param tags the tag values
     * @return the path without tags
     * @throws TagNotFoundException when the path names a tag that does not exist
     */
    public static String resolveTaggedFilePath(String path, TagValueProvider tags) {
        if (path == null || !path.contains(TagUtils.TAG_REFERENCE)) {
            return path;
        }
        Matcher matcher = TagUtils.TAG_REFERENCE_PATTERN.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = tags.getValue(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString())); //$NON-NLS-1$
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Resolves a tagged file path and gives the folder holding the file (the path itself when it
     * names a folder).
     *
     * @throws TagNotFoundException when the path names a tag that does not exist
     */
    public static String resolveTaggedDirectoryFromFilePath(String path, TagValueProvider tags) {
        String resolved = resolveTaggedFilePath(path, tags);
        if (resolved == null) {
            return null;
        }
        File file = new File(resolved);
        if (file.isDirectory() || file.getParent() == null) {
            return resolved;
        }
        return file.getParent();
    }

    /**
     * Writes a file as a path relative to the folder held by a tag: {@code %%tag%%/relative/path}.
     * A file outside that folder keeps its plain path.
     *
     * @param file the file
     * @param base the folder the tag holds
     * @param tagName the tag's name
     * @return the tagged path, or the plain path of a file outside the folder
     */
    public static String createTagReplacedPath(URI file, URI base, String tagName) {
        if (base != null && tagName != null) {
            URI folder = base;
            String basePath = base.getPath();
            if (basePath != null && !basePath.endsWith("/")) { //$NON-NLS-1$
                try {
                    folder = new URI(base.getScheme(), base.getAuthority(), basePath + "/", null, null); //$NON-NLS-1$
                } catch (URISyntaxException e) {
                    folder = base;
                }
            }
            URI relative = folder.relativize(file);
            if (!relative.isAbsolute() && relative != file) {
                String rest = relative.getPath();
                StringBuilder sb = new StringBuilder(TagUtils.TAG_REFERENCE).append(tagName).append(TagUtils.TAG_REFERENCE);
                if (rest.length() > 0) {
                    sb.append('/').append(rest);
                }
                return sb.toString();
            }
        }
        return plainPath(file);
    }

    /**
     * Writes a file as a path relative to a base folder; with no base folder the plain path.
     *
     * @see #createTagReplacedPath(URI, URI, String)
     */
    public static String createTagReplacedPath(URI file, BaseDirectory baseDirectory) {
        if (baseDirectory == null) {
            return plainPath(file);
        }
        return createTagReplacedPath(file, baseDirectory.getURI(), baseDirectory.getTagName());
    }

    /**
     * Writes a file as a path relative to the project's root folder
     * ({@value #PROJECT_ROOT_DIRECTORY_TAG}); without that tag, or for a file outside the folder,
     * its absolute path.
     */
    public static String asProjectPath(TagValueProvider tags, File file) {
        Object root;
        try {
            root = tags.getValue(PROJECT_ROOT_DIRECTORY_TAG);
        } catch (TagNotFoundException e) {
            root = null;
        }
        if (root == null || root.toString().length() == 0) {
            return file.getAbsolutePath();
        }
        return createTagReplacedPath(file.getAbsoluteFile().toURI(), new File(root.toString()).getAbsoluteFile().toURI(),
                PROJECT_ROOT_DIRECTORY_TAG);
    }

    /**
     * Tells whether a text, once its tags are resolved, names an existing file: a plain path or a
     * {@code file:} URI. A URL of another scheme, a text naming an unknown tag and blank text are
     * not file paths.
     */
    public static boolean isFilePath(TagValueProvider tags, String text) {
        if (text == null || text.trim().length() == 0) {
            return false;
        }
        String resolved;
        try {
            resolved = resolveTaggedFilePath(text.trim(), tags);
        } catch (TagNotFoundException e) {
            return false;
        }
        File file;
        if (resolved.regionMatches(true, 0, FILE_SCHEME + ":", 0, FILE_SCHEME.length() + 1)) { //$NON-NLS-1$
            try {
                file = new File(new URI(resolved));
            } catch (URISyntaxException | IllegalArgumentException e) {
                return false;
            }
        } else {
            file = new File(resolved);
        }
        return file.isFile();
    }

    private static String plainPath(URI file) {
        if (FILE_SCHEME.equalsIgnoreCase(file.getScheme())) {
            try {
                return new File(file).getPath();
            } catch (IllegalArgumentException e) {
                return file.getPath();
            }
        }
        return file.toString();
    }
}
