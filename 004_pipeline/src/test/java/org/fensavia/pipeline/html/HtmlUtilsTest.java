/*
 * Checks two services found through ServiceLoader while zip-utils is also on the class path. It
 * checks that the URI resolver maps each module's public library URI to that module's own library,
 * and that the first DocumentBuilder service parses HTML without html, head or body tags into a
 * complete html/head/body tree.
 */
package org.fensavia.pipeline.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.URIResolver;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.xml.DocumentBuilder;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * html-utils' services, with zip-utils on the class path too.
 */
public class HtmlUtilsTest {

	@Test
	public void uriResolverFindsEachModulesOwnLibrary() throws Exception {
		URIResolver resolver = ServiceLoader.load(URIResolver.class).iterator().next();
		// Each pair is a module name and the type attribute expected on the first p:declare-step
		// of that module's library.
		for (String[] module : new String[][] {{"html-utils", "px:chunker"}, {"zip-utils", "letex:unzip"}}) {
			String library = resolver.resolve("http://www.fensavia.org/pipeline/modules/" + module[0] + "/library.xpl", null).getSystemId();
			// The default JDK factory is not namespace aware, so getElementsByTagName below
			// matches the tag name as written, with its p prefix.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(library).getDocumentElement();
			assertEquals(module[1], ((Element) root.getElementsByTagName("p:declare-step").item(0)).getAttribute("type"));
		}
	}

	@Test
	public void documentBuilderServiceParsesSloppyHtml() throws Exception {
		DocumentBuilder builder = ServiceLoader.load(DocumentBuilder.class).iterator().next();
		assertFalse(builder.supportsContentType("application/xml"));
		// The title must be placed in an inferred head, and the second p implicitly closes the
		// first, which leaves two sibling p elements in the body.
		Document document = builder.parse(new InputSource(new StringReader("<title>T</title><p>one<p>two")));
		Element html = document.getDocumentElement();
		assertEquals("html", html.getLocalName());
		assertEquals("head", html.getFirstChild().getLocalName());
		assertEquals(2, ((Element) html.getLastChild()).getElementsByTagName("p").getLength());
		assertEquals("body", html.getLastChild().getLocalName());
	}
}
