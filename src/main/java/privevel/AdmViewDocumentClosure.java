/*
 * Streams one document's content into a pipe on its own thread so that the connected reader can
 * consume it. The pipe is closed in finally even when getContent fails, which ends the reader's
 * input.
 */
package privevel;

import java.io.PipedOutputStream;

import trigo_docstore.interfaces.IDoc;

class AdmViewDocumentClosure extends Thread {

	private final IDoc dock;
	private final PipedOutputStream pos;
	private final adm_view_document owner;

	AdmViewDocumentClosure(adm_view_document adm_view_document, IDoc doc, PipedOutputStream pos) {
		owner = adm_view_document;
		this.dock = doc;
		this.pos = pos;
	}

	public void run() {
		try {
			// streams the document into the pipe, then closes it
			dock.getContent(pos);
		} catch(Exception e) {
		} finally {
			try {
				pos.close();
			} catch(Exception e) {
			}
		}
	}
}
