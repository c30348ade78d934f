package org.fensavia.pipeline.html.calabash.impl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.io.WritablePipe;
import com.xmlcalabash.library.DefaultStep;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * The <code>px:chunker</code> step: splits an XHTML document at the <code>section</code> children
 * of its <code>body</code>. Each section starts a chunk that runs up to the next one; what comes
 * before the first section belongs to the first chunk. Each chunk keeps <code>html</code> and
 * <code>head</code> as they are, and chunk N's base URI is the source's with <code>-N</code> before
 * the extension.
 */
public class ChunkerStep extends DefaultStep implements XProcStep {

	private static final String NS_XHTML = "http://www.w3.org/1999/xhtml";
	private static final QName h_html = new QName(NS_XHTML, "html");
	private static final QName h_body = new QName(NS_XHTML, "body");
	private static final QName h_section = new QName(NS_XHTML, "section");

	private ReadablePipe source;

	private WritablePipe result;

	/**
	 * Creates the step.
	 * @param runtime the runtime that runs the pipeline
	 * @param step the step in the pipeline
	 */
	public ChunkerStep(XProcRuntime runtime, XAtomicStep step) {
		super(runtime, step);
	}

	public void setInput(String port, ReadablePipe pipe) {
		source = pipe;
	}

	public void setOutput(String port, WritablePipe pipe) {
		result = pipe;
	}

	public void reset() {
		source.resetReader();
		result.resetWriter();
	}

	public void run() throws SaxonApiException {
		super.run();
		XdmNode document = source.read();
		XdmNode html = child(document, h_html);
		XdmNode body = html == null ? null : child(html, h_body);
		List<List<XdmNode>> chunks = new ArrayList<>();
		List<XdmNode> chunk = new ArrayList<>();
		boolean sectioned = false;
		for (XdmNode node : body == null ? new ArrayList<XdmNode>() : body.children()) {
			if (h_section.equals(node.getNodeName())) {
				if (sectioned) {
					chunks.add(chunk);
					chunk = new ArrayList<>();
				}
				sectioned = true;
			}
			chunk.add(node);
		}
		if (!sectioned) {
			result.write(document);
			return;
		}
		chunks.add(chunk);
		for (int i = 0; i < chunks.size(); i++) {
			result.write(chunk(document, html, body, chunks.get(i), chunkURI(document.getBaseURI(), i + 1)));
		}
	}

	/**
	 * Copies the document with a body that holds only the nodes of one chunk.
	 */
	private XdmNode chunk(XdmNode document, XdmNode html, XdmNode body, List<XdmNode> nodes, URI uri) {
		TreeWriter tree = new TreeWriter(runtime);
		tree.startDocument(uri);
		for (XdmNode node : document.children()) {
			if (!node.equals(html)) {
				tree.addSubtree(node);
				continue;
			}
			tree.addStartElement(html, uri);
			tree.addAttributes(html);
			tree.startContent();
			for (XdmNode child : html.children()) {
				if (!child.equals(body)) {
					tree.addSubtree(child);
					continue;
				}
				tree.addStartElement(body, uri);
				tree.addAttributes(body);
				tree.startContent();
				for (XdmNode n : nodes) {
					tree.addSubtree(n);
				}
				tree.addEndElement();
			}
			tree.addEndElement();
		}
		tree.endDocument();
		return tree.getResult();
	}

	/**
	 * Returns the first child of a node with a name, or null.
	 */
	private static XdmNode child(XdmNode parent, QName name) {
		for (XdmNode node : parent.children()) {
			if (name.equals(node.getNodeName())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Puts <code>-n</code> before the extension of a base URI.
	 */
	private static URI chunkURI(URI base, int n) {
		String uri = base.toString();
		int dot = uri.lastIndexOf('.');
		if (dot <= uri.lastIndexOf('/')) {
			dot = uri.length();
		}
		return URI.create(uri.substring(0, dot) + "-" + n + uri.substring(dot));
	}

	/**
	 * Provides the <code>px:chunker</code> step.
	 */
	public static class Provider implements XProcStepProvider {

		public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
			return new ChunkerStep(runtime, step);
		}
	}
}
