/*
 * Covers FileUtilities on a JUnit temporary directory: trimming path text to a bare file name,
 * reading a file whole or in part, totalling sizes in kilobytes, and deleting a directory tree.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilitiesTest {

    /**
     * JUnit creates this directory before each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void fileNameIsCutAtTheLastSeparatorAndDot() {
        // Only the text after the last separator is used, so the dot in "v1.2" is ignored; the
        // separator may span several characters, and only the final extension is cut.
        assertEquals("orders", FileUtilities.getFilenameWithoutExtension("/data/v1.2/orders.xsd", "/"));
        assertEquals("orders.v2", FileUtilities.getFilenameWithoutExtension("%%DIR%%orders.v2.xsd", "%%"));
        assertEquals("orders", FileUtilities.getFilenameWithoutExtension("orders", "/"));
        assertEquals("Service", FileUtilities.trimExtension("Service"));
    }

    @Test
    void readsWholeOrLeadingBytesAndSizesInKilobytes() throws IOException {
        File file = dir.resolve("a.bin").toFile();
        byte[] content = new byte[1500];
        // A non-zero first byte lets the partial read be checked for where it starts.
        content[0] = 7;
        Files.write(file.toPath(), content);
        assertArrayEquals(content, FileUtilities.readAllBinary(file));
        assertEquals(512, FileUtilities.readBinary(file, 512).length);
        assertEquals(7, FileUtilities.readBinary(file, 512)[0]);
        // 1500 bytes is about 1.46 KB and is counted as 2, not truncated to 1; a null array counts
        // as 0.
        assertEquals(2, FileUtilities.calculateKiloBytes(new File[] { file }));
        assertEquals(0, FileUtilities.calculateKiloBytes(null));
    }

    @Test
    void deletesDirectoryWithNestedContents() throws IOException {
        // Files sit at both levels, so the delete must recurse before removing "top".
        Path top = Files.createDirectories(dir.resolve("top/sub"));
        Files.writeString(top.resolve("f.txt"), "x");
        Files.writeString(dir.resolve("top/g.txt"), "y");
        FileUtilities.deleteDirectoryAndContents(dir.resolve("top").toFile());
        assertFalse(Files.exists(dir.resolve("top")));
    }
}
