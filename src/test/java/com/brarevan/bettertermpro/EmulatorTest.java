/*
 * Feeds escape sequences straight into the emulator of a session and compares the screen
 * transcript after each feed. Trailing newlines are stripped from the transcript before comparing.
 * A feed never resets the screen by itself, so each assertion starts from whatever the previous
 * one left, unless its own bytes clear it.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.brarevan.bettertermemulatorlib.session.TermSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The VT100 rules, fed straight to a session's emulator (80 columns, 24 rows).
 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorTest {
    /**
     * The sleeping command prints nothing, so the screen holds only what feed appends; finish in
     * tearDown ends the session.
     */
    private final TermSession session = new TermSession(null, 0, null, Uri.parse("exe:#/bin/sleep 60#/"), null,
            new FileTermIo());

    @After
    public void tearDown() {
        session.finish();
    }

    private String feed(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        session.getEmulator().append(b, 0, b.length);
        // Empty rows below the text come out as newlines, and the regex trims them so expected
        // strings end at the last text.
        return session.getTranscriptScreen().getTranscriptText().replaceAll("\n+$", "");
    }

    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void cursorMovesAndErasing() {
        assertEquals("   x", feed("abc\033[2Jx"));
        // Trace, 1-based: x goes to row 2 col 3. Up one puts y at col 4. Right 3 from col 5 puts z
        // at col 8. Left 2 from col 9 puts w at col 7. Column 1 gets q, and row 3 keeps col 2 for
        // r.
        assertEquals("q  y  wz\n  x\n r", feed("\033[H\033[J\033[2;3Hx\033[Ay\033[3Cz\033[2Dw\033[Gq\033[3dr"));
        assertEquals("abc", feed("\033[H\033[2Jabcdef\033[3D\033[K"));
        assertEquals("   def", feed("\033[1;3H\033[1K\033[1;4Hdef"));
        assertEquals("zz\nab", feed("\033[2J\033[Hzz\r\nabcd\033[1;3f\033[2;3H\033[2K\033[Hzz\033[2;1Hab"));
        // After "a" the tab moves from column 1 to the stop at column 8 (0-based), leaving seven
        // spaces before "b".
        assertEquals("a\tb".replace("\t", "       "), feed("\033[2J\033[Ha\tb"));
    }

    @Test
    public void insertAndDeleteLinesCharactersAndScrollRegion() {
        assertEquals("\n1\n2\n3", feed("1\r\n2\r\n3\033[H\033[L"));
        assertEquals("2\n3", feed("\033[2M"));
        assertEquals("  cdef", feed("\033[2J\033[Habcdef\r\033[2P\033[2@"));
        // Rows 2 and 3 scroll on their own; row 1 stays and nothing reaches the transcript.
        assertEquals("top\nb\nc", feed("\033[2J\033[Htop\033[2;3r\033[2;1Ha\r\nb\r\nc"));
        // ESC M at row 2, the top of the region, scrolls the region down: a blank row 2 appears, b
        // moves to row 3 and c is dropped.
        assertEquals("top\n\nb", feed("\033[2;1H\033M"));
        assertEquals(0, session.getTranscriptScreen().getActiveTranscriptRows());
    }

    @Test
    public void linesWrapAndScrollIntoTheTranscript() {
        String line = repeat('a', 85);
        // 85 characters wrap onto a second row at column 80, yet the transcript joins the two rows
        // back into one line.
        assertEquals(line, feed(line));
        feed("\033[2J\033[H\033[?7l" + line);
        // With autowrap off, the characters past column 80 keep overwriting the last column, so
        // only 80 remain.
        assertEquals(repeat('a', 80), feed(""));
        StringBuilder sb = new StringBuilder("\033[?7h\033[2J\033[H");
        for (int i = 1; i <= 200; i++) {
            sb.append(i).append("\r\n");
        }
        String text = feed(sb.toString());
        assertTrue(text.startsWith("1\n2\n3\n"));
        assertTrue(text.endsWith("\n199\n200"));
        assertEquals(200 - 23, session.getTranscriptScreen().getActiveTranscriptRows());
    }

    @Test
    public void unknownSequencesAreDroppedAndTextDecodedAsUtf8() {
        assertEquals("AB", feed("\033[5ZA\033ZB"));
        assertEquals("ABé中", feed("\033(Bé中"));
        // ESC 7 saves the home position before "far" is written and cleared, and ESC 8 brings the
        // cursor back there for "xy".
        assertEquals("xy", feed("\033[2J\033[H\0337\033[5;5Hfar\033[2J\0338xy"));
        assertEquals("x\n" + repeat('b', 3), feed("\033[2J\033[Hx\033[?25l\r\nbbb"));
    }

    @Test
    public void resizingKeepsTheRowsUpToTheCursor() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            sb.append("line").append(i).append("\r\n");
        }
        feed(sb.toString() + "end");
        session.updateSize(40, 10, 400, 100);
        String text = feed("");
        // Shrinking the screen must keep the first lines in the transcript and the last ones up to
        // the cursor row with "end".
        assertTrue(text.endsWith("line19\nline20\nend"));
        assertTrue(text.startsWith("line1\nline2\n"));
        session.updateSize(4, 12, 40, 120);
        // The expected tail shows that, at four columns, the row before "end" keeps only its first
        // four characters.
        assertTrue(feed("").endsWith("line\nend"));
    }
}
