package org.fensavia.pipeline.modules;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.fensavia.common.spi.ServiceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the public URIs of all {@link Module} services to their files, as a URIResolver and as an
 * EntityResolver. URIs that no module maps resolve to null, so the caller's own resolution applies.
 */
public class ModuleRegistry implements URIResolver, EntityResolver {

	private static final Logger log = LoggerFactory.getLogger(ModuleRegistry.class);

	private List<Module> modules;

	/**
	 * Returns the module services, found on first use: a module may bind this registry while it is
	 * created, so they are not looked for when the registry is.
	 */
	private synchronized List<Module> getModules() {
		if (modules == null) {
			List<Module> found = new ArrayList<>();
			for (Iterator<Module> services = ServiceLoader.load(Module.class).iterator(); services.hasNext();) {
				try {
					found.add(services.next());
				} catch (Throwable e) {
					log.error("Error while loading org.fensavia.pipeline.modules.Module service", e);
				}
			}
			modules = found;
		}
		return modules;
	}

	/**
	 * Resolves a public URI to the file of the module that maps it.
	 * @param uri the public URI
	 * @return the file, or null when no module maps the URI
	 */
	public URL resolve(String uri) {
		for (Module module : getModules()) {
			URL url = module.resolve(uri);
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	public Source resolve(String href, String base) throws TransformerException {
		try {
			URL url = resolve(base == null ? href : new URI(base).resolve(href).toString());
			return url == null ? null : new StreamSource(url.toString());
		} catch (URISyntaxException e) {
			throw new TransformerException(e);
		}
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		URL url = systemId == null ? null : resolve(systemId);
		return url == null ? null : new InputSource(url.toString());
	}
}
