package org.fensavia.pipeline.modules;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A pipeline module: a jar that maps public URIs to its own files through the catalog it ships as
 * <code>META-INF/catalog.xml</code>.
 */
public abstract class Module {

	private static final Logger log = LoggerFactory.getLogger(Module.class);

	private XmlCatalogParser parser;

	private Map<String, URL> entries = Collections.emptyMap();

	/**
	 * Sets the parser that reads the module's catalog.
	 * @param parser the catalog parser
	 */
	public void setParser(XmlCatalogParser parser) {
		this.parser = parser;
	}

	/**
	 * Reads the module's own catalog: the one in the jar or folder its class comes from, whatever
	 * other catalogs the class path holds.
	 */
	protected void init() {
		String path = getClass().getName().replace('.', '/') + ".class";
		String self = getClass().getClassLoader().getResource(path).toString();
		String catalog = self.substring(0, self.length() - path.length()) + "META-INF/catalog.xml";
		try {
			entries = parser.parse(new URL(catalog));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the catalog of " + getClass().getName(), e);
		}
		log.debug("Module " + getClass().getName() + " maps " + entries.keySet());
	}

	/**
	 * Resolves a public URI to the module's file.
	 * @param uri the public URI
	 * @return the file, or null when the module does not map the URI
	 */
	public URL resolve(String uri) {
		return entries.get(uri);
	}
}
