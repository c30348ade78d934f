package org.fensavia.pipeline.html.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.URIResolver;

import net.sf.saxon.s9api.Processor;

import org.fensavia.common.xml.DocumentBuilder;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses <code>text/html</code> into a W3C DOM as a browser would read it, with the HTML parser of
 * <code>nu.validator.htmlparser</code>.
 */
public class HtmlDocumentBuilder implements DocumentBuilder {

	/** The content type this builder parses. */
	public static final String TEXT_HTML = "text/html";

	private final List<DocumentBuilder> xmlParsers = new CopyOnWriteArrayList<>();

	private URIResolver uriResolver;

	private EntityResolver entityResolver;

	private Processor saxonProcessor;

	/**
	 * Adds a builder for the other content types.
	 * @param xmlParser the builder
	 */
	public void setXmlParser(DocumentBuilder xmlParser) {
		xmlParsers.add(xmlParser);
	}

	/**
	 * Sets the URI resolver.
	 * @param uriResolver the URI resolver
	 */
	public void setURIResolver(URIResolver uriResolver) {
		this.uriResolver = uriResolver;
	}

	/**
	 * Sets the entity resolver that the HTML parser uses.
	 * @param entityResolver the entity resolver
	 */
	public void setEntityResolver(EntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}

	/**
	 * Sets the Saxon processor.
	 * @param saxonProcessor the processor
	 */
	public void setSaxonProcessor(Processor saxonProcessor) {
		this.saxonProcessor = saxonProcessor;
	}

	public boolean supportsContentType(String contentType) {
		return TEXT_HTML.equals(contentType);
	}

	public Document parse(InputSource input) throws SAXException, IOException {
		nu.validator.htmlparser.dom.HtmlDocumentBuilder parser = new nu.validator.htmlparser.dom.HtmlDocumentBuilder();
		parser.setEntityResolver(entityResolver);
		if (input.getByteStream() != null || input.getCharacterStream() != null) {
			return parser.parse(input);
		}
		// The HTML parser reads only streams: a source given by its system ID is opened here.
		try (InputStream in = new URL(input.getSystemId()).openStream()) {
			input.setByteStream(in);
			return parser.parse(input);
		}
	}
}
