/*
 * Checks that ConcatenatedInputStream reads a sequence of files as one byte stream, passing over
 * empty files. Both bulk reads and single-byte reads are covered, and -1 must be returned once
 * every file is used up.
 */
package app.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConcatenatedInputStreamTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates a named file in the per-test temporary folder, holding the given text as UTF-8.
     */
    private File file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void filesReadAsOneStream() throws Exception {
        File first = file("a", "dun");
        File empty = file("b", "");
        File last = file("c", "geon");
        try (ConcatenatedInputStream in = new ConcatenatedInputStream(
                Collections.enumeration(Arrays.asList(first, empty, last)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A two-byte buffer is smaller than both non-empty files, so each file needs more than
            // one read and the loop must carry on across the boundaries, including the empty
            // middle file.
            byte[] buffer = new byte[2];
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
            assertEquals("dungeon", out.toString("UTF-8"));
            // After the end has been reached, a further single-byte read must still report -1.
            assertEquals(-1, in.read());
        }
        // An empty first file must be passed over, so the first byte comes from the next file.
        try (ConcatenatedInputStream in = new ConcatenatedInputStream(
                Collections.enumeration(Arrays.asList(empty, first)))) {
            assertEquals('d', in.read());
        }
    }
}
