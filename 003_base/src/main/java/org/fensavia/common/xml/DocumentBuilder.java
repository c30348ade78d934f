package org.fensavia.common.xml;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses documents of the content types it supports into a W3C DOM.
 */
public interface DocumentBuilder {

	/**
	 * Tells whether this builder parses a content type.
	 * @param contentType a content type such as <code>text/html</code>
	 * @return true when {@link #parse(InputSource)} takes documents of that type
	 */
	public boolean supportsContentType(String contentType);

	/**
	 * Parses a document.
	 * @param input the document
	 * @return the parsed document
	 * @throws SAXException when the document cannot be parsed
	 * @throws IOException when the document cannot be read
	 */
	public Document parse(InputSource input) throws SAXException, IOException;
}
