package com.elromex.common.json;

/**
 * JSONErrorListener that reports to standard output all errors.
 */
public class StdoutStreamErrorListener extends BufferErrorListener
{
    @Override
	public void end() {
		// Prints the whole buffered text only once the dump ends.
		System.out.print(this.buffer.toString());
    }
}
