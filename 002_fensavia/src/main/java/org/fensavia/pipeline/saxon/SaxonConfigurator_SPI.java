/*
 * Builds a SaxonConfigurator that is wired through the service loader. The no-arg constructor
 * looks up an XPath function registry and then a URI resolver. For each, it hands the first
 * instance that loads and binds without error to the inherited setter. A failing candidate is
 * logged and the loop moves on to the next one. The component's properties are built once here and
 * read back through spi_getProperties.
 */
package org.fensavia.pipeline.saxon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.URIResolver;

import org.fensavia.common.saxon.SaxonConfigurator;
import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.XPathFunctionRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaxonConfigurator_SPI extends SaxonConfigurator implements ServiceWithProperties {
	
	private final static Logger log = LoggerFactory.getLogger(SaxonConfigurator_SPI.class);
	
	/**
	 * Service properties for this component: only "component.name" is set, and this same instance
	 * is handed to every caller of spi_getProperties.
	 */
	private final Map props;
	
	public SaxonConfigurator_SPI() {
		log.trace("Creating SaxonConfigurator");
		props = new HashMap();
		props.put("component.name", "saxon-configurator");
		
		log.trace("Binding org.fensavia.pipeline.xpath.XPathFunctionRegistry services...");
		{
			// Counts the registries bound successfully. With the break below, the first candidate
			// whose next() and setter both succeed wins: if the first throws, the second is tried
			// and bound, and refCount ends at 1.
			int refCount = 0;
			try {
				Iterator<XPathFunctionRegistry> services = ServiceLoader.load(XPathFunctionRegistry.class).iterator();
				while (services.hasNext()) {
					try {
						XPathFunctionRegistry service = services.next();
						setXPathFunctionRegistry(service);
						refCount++;
						// at most one service is bound
						if (refCount == 1)
							break;
					} catch(Throwable e) {
						// Per-candidate catch: a failure in next() or in the setter is logged, and
						// the loop returns to hasNext() to try the following provider.
						log.error("Error while binding org.fensavia.pipeline.xpath.XPathFunctionRegistry service", e);	
					}
				}
			} catch (Throwable e) {
				// Reached when load(), iterator() or hasNext() itself throws; iteration stops, and
				// whatever was already bound stays in place.
				log.error("Error while binding org.fensavia.pipeline.xpath.XPathFunctionRegistry services", e);	
			}
			if (refCount < 0) {
				log.warn("No org.fensavia.pipeline.xpath.XPathFunctionRegistry found");
				throw new RuntimeException("No org.fensavia.pipeline.xpath.XPathFunctionRegistry found");
			}
			log.trace("Bound " + refCount + " org.fensavia.pipeline.xpath.XPathFunctionRegistry services.");
		}
		
		log.trace("Binding javax.xml.transform.URIResolver services...");
		{
			// Same single-binding pattern applied to the URI resolver, run independently of how
			// the registry binding turned out.
			int refCount = 0;
			try {
				Iterator<URIResolver> services = ServiceLoader.load(URIResolver.class).iterator();
				while (services.hasNext()) {
					try {
						URIResolver service = services.next();
						setURIResolver(service);
						refCount++;
						// at most one service is bound
						if (refCount == 1)
							break;
					} catch(Throwable e) {
						log.error("Error while binding javax.xml.transform.URIResolver service", e);	
					}
				}
			} catch (Throwable e) {
				log.error("Error while binding javax.xml.transform.URIResolver services", e);	
			}
			if (refCount < 0) {
				log.warn("No javax.xml.transform.URIResolver found");
				throw new RuntimeException("No javax.xml.transform.URIResolver found");
			}
			log.trace("Bound " + refCount + " javax.xml.transform.URIResolver services.");
		}
	}
	
	private boolean deactivated = false;
	
	public void spi_deactivate() {}
	
	/**
	 * Returns the live field, so changes made by a caller show up in later calls.
	 */
	public Map spi_getProperties() {
		return props;
	}
}
