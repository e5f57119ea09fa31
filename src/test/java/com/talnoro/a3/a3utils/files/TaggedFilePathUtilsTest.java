/*
 * Checks that file paths under a project root are written with the project root tag and resolve
 * back to the same file, and that other paths keep their plain form. Each test resolves tags
 * through tags(), which knows only the project root tag and maps it to the JUnit temporary folder.
 * Any other tag name throws TagNotFoundException, so unknown tags surface as that exception.
 */
package com.talnoro.a3.a3utils.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagValueProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaggedFilePathUtilsTest {

    @TempDir
    Path root;

    private TagValueProvider tags() {
        return name -> {
            if (TaggedFilePathUtils.PROJECT_ROOT_DIRECTORY_TAG.equals(name)) {
                return root.toString();
            }
            throw new TagNotFoundException(name);
        };
    }

    @Test
    void fileInsideProjectBecomesTaggedPathAndResolvesBack() throws Exception {
        File file = root.resolve("my schemas").resolve("a.xsd").toFile();

        // The root prefix becomes the tag, and the rest keeps forward slashes and its space
        // unescaped. The file does not need to exist.
        String tagged = TaggedFilePathUtils.asProjectPath(tags(), file);
        assertEquals("%%PROJECT/ROOT_DIRECTORY%%/my schemas/a.xsd", tagged);
        // The paths are compared as absolute Files, so separator style and relative forms do not
        // matter.
        assertEquals(file.getAbsoluteFile(), new File(TaggedFilePathUtils.resolveTaggedFilePath(tagged, tags())));
        // The directory form resolves to the file's parent folder.
        assertEquals(file.getParentFile().getAbsoluteFile(),
                new File(TaggedFilePathUtils.resolveTaggedDirectoryFromFilePath(tagged, tags())));
    }

    @Test
    void fileOutsideBaseKeepsItsPlainPath() {
        File outside = new File(root.toFile().getParentFile(), "elsewhere.xml").getAbsoluteFile();
        // A URI outside the base, a null base, and a provider that knows no tags each return the
        // plain absolute path instead of failing.
        assertEquals(outside.getPath(), TaggedFilePathUtils.createTagReplacedPath(outside.toURI(), root.toUri(), "T"));
        assertEquals(outside.getPath(), TaggedFilePathUtils.createTagReplacedPath(outside.toURI(), (TaggedFilePathUtils.BaseDirectory) null));
        assertEquals(outside.getPath(), TaggedFilePathUtils.asProjectPath(name -> {
            throw new TagNotFoundException(name);
        }, outside));
    }

    @Test
    void unknownTagsAndMissingFilesAreNotFilePaths() throws Exception {
        Files.createFile(root.resolve("a.xml"));

        // A tagged path and a file URI both count as file paths when the file exists.
        assertTrue(TaggedFilePathUtils.isFilePath(tags(), "%%PROJECT/ROOT_DIRECTORY%%/a.xml"));
        assertTrue(TaggedFilePathUtils.isFilePath(tags(), root.resolve("a.xml").toUri().toString()));
        // A missing file, an unknown tag and a non-file URI each give false, yet resolving the
        // unknown tag directly throws.
        assertFalse(TaggedFilePathUtils.isFilePath(tags(), "%%PROJECT/ROOT_DIRECTORY%%/b.xml"));
        assertFalse(TaggedFilePathUtils.isFilePath(tags(), "%%OTHER%%/a.xml"));
        assertFalse(TaggedFilePathUtils.isFilePath(tags(), "http://example.com/a.xml"));
        assertThrows(TagNotFoundException.class, () -> TaggedFilePathUtils.resolveTaggedFilePath("%%OTHER%%/a.xml", tags()));
    }
}
