package org.fensavia.pipeline.xmlcatalog;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the <code>uri</code> entries of an OASIS XML catalog.
 */
public class XmlCatalogParser {

	/** The namespace of OASIS XML catalogs. */
	public static final String NS_CATALOG = "urn:oasis:names:tc:entity:xmlns:xml:catalog";

	/**
	 * Reads a catalog.
	 * @param catalog the catalog's location
	 * @return each entry's name mapped to its file, resolved against the catalog's location
	 * @throws IOException when the catalog cannot be read or parsed
	 */
	public Map<String, URL> parse(URL catalog) throws IOException {
		Map<String, URL> entries = new LinkedHashMap<>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList uris = factory.newDocumentBuilder().parse(catalog.toString()).getElementsByTagNameNS(NS_CATALOG, "uri");
			for (int i = 0; i < uris.getLength(); i++) {
				Element uri = (Element) uris.item(i);
				entries.put(uri.getAttribute("name"), new URL(catalog, uri.getAttribute("uri")));
			}
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Cannot parse the catalog " + catalog, e);
		}
		return entries;
	}
}
