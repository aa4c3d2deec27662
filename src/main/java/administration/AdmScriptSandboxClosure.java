package administration;

import java.io.Writer;

/**
 * The "out" writer of a script run in the sandbox: collects what the script writes, escaped for the
 * HTML page that shows it.
 */
class AdmScriptSandboxClosure extends Writer {

	private final adm_script_sandbox owner;
	private final StringBuffer buffer;

	AdmScriptSandboxClosure(adm_script_sandbox adm_script_sandbox, StringBuffer buffer) {
		owner = adm_script_sandbox;
		this.buffer = buffer;
	}

	/**
	 * Only '<' and '&' are replaced, so "a<b&c" is kept as "a&lt;b&amp;c"; chars outside
	 * off..off+len are not read.
	 */
	public void write(char[] chars, int off, int len) {
		for (int i = off; i < off + len; i++) {
			char c = chars[i];
			if (c == '<') buffer.append("&lt;");
			else if (c == '&') buffer.append("&amp;");
			else buffer.append(c);
		}
	}

	/**
	 * Nothing to flush or release: the text is already in the shared buffer.
	 */
	public void flush() {
	}

	public void close() {
	}
}
