/*
 * Checks that the first URIResolver service maps the zip-utils library URI to a document whose
 * root is p:library and whose first p:declare-step is letex:unzip. It also checks that an unmapped
 * URI resolves to null.
 */
package org.fensavia.pipeline.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;

import org.fensavia.common.spi.ServiceLoader;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The URIResolver service resolves zip-utils' public library URI through the module's catalog.
 */
public class ZipUtilsModuleTest {

	@Test
	public void resolvesTheLibraryAndNothingElse() throws Exception {
		// Only the first URIResolver provider on the class path is tried.
		URIResolver resolver = ServiceLoader.load(URIResolver.class).iterator().next();
		Source library = resolver.resolve("http://www.fensavia.org/pipeline/modules/zip-utils/library.xpl", null);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(library.getSystemId()).getDocumentElement();
		assertEquals("p:library", root.getTagName());
		assertEquals("letex:unzip", ((Element) root.getElementsByTagName("p:declare-step").item(0)).getAttribute("type"));
		assertNull(resolver.resolve("http://www.fensavia.org/pipeline/modules/none/library.xpl", null));
	}
}
