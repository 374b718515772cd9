/*
 * Checks that StdoutStreamErrorListener holds a text's errors until end, then prints them as "line
 * N: message" lines. System.out is swapped for a buffer and restored in finally.
 */
package com.elromex.common.json;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class StdoutStreamErrorListenerTest {

	@Test
	public void printsEachTextsErrorsAtItsEnd() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			StdoutStreamErrorListener listener = new StdoutStreamErrorListener();
			listener.start("{a:}");
			listener.error("value expected", 1);
			listener.error("} expected", 2);
			// Errors reported before end must not be printed yet.
			assertEquals("", printed.toString());
			listener.end();
			assertEquals("line 1: value expected\nline 2: } expected\n", printed.toString());
			printed.reset();
			listener.start("[");
			listener.error("] expected", 3);
			listener.end();
			assertEquals("line 3: ] expected\n", printed.toString());
		} finally {
			System.setOut(stdout);
		}
	}
}
