package com.elromex.common.json;

/**
 * JSONErrorListener that collects the errors of one text in a buffer.
 */
public class BufferErrorListener implements JSONErrorListener {
	/**
	 * Holds one "line N: message" entry per error, each ending in a newline.
	 */
	protected StringBuffer buffer = new StringBuffer();

	public void start(String text) {
		// Each text starts with an empty buffer, so one listener serves one text after another.
		buffer.setLength(0);
	}

	public void error(String errorMsg, int line) {
		buffer.append("line ").append(line).append(": ").append(errorMsg).append('\n');
	}

	public void end() {
	}
}
