/*
 * Builds the XPath factory as a service-loaded component. The constructor binds one
 * SaxonConfigurator from the service loader and then calls the inherited activate(). If nothing
 * could be bound, a RuntimeException is thrown and the factory is not activated.
 */
package org.fensavia.pipeline.xpath.saxon.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.saxon.SaxonConfigurator;
import org.fensavia.common.xpath.saxon.impl.XPathFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPathFactoryImpl_SPI extends XPathFactoryImpl implements ServiceWithProperties {
	
	private final static Logger log = LoggerFactory.getLogger(XPathFactoryImpl_SPI.class);
	
	private final Map props;
	
	public XPathFactoryImpl_SPI() {
		log.trace("Creating XPathFactoryImpl");
		props = new HashMap();
		props.put("component.name", "saxon-xpath-factory");
		
		log.trace("Binding org.fensavia.pipeline.saxon.SaxonConfigurator services...");
		{
			int refCount = 0;
			try {
				Iterator<SaxonConfigurator> services = ServiceLoader.load(SaxonConfigurator.class).iterator();
				// Tries providers in order, logging and skipping any that throw. It stops at the
				// first one that is set successfully, so later providers are never bound.
				while (services.hasNext()) {
					try {
						SaxonConfigurator service = services.next();
						setSaxonConfigurator(service);
						refCount++;
						// at most one service is bound
						if (refCount == 1)
							break;
					} catch(Throwable e) {
						log.error("Error while binding org.fensavia.pipeline.saxon.SaxonConfigurator service", e);	
					}
				}
			} catch (Throwable e) {
				log.error("Error while binding org.fensavia.pipeline.saxon.SaxonConfigurator services", e);	
			}
			// Zero here means no configurator is set, for example an empty provider list or one
			// whose only entry failed in setSaxonConfigurator, and construction stops.
			if (refCount < 1) {
				log.warn("No org.fensavia.pipeline.saxon.SaxonConfigurator found");
				throw new RuntimeException("No org.fensavia.pipeline.saxon.SaxonConfigurator found");
			}
			log.trace("Bound " + refCount + " org.fensavia.pipeline.saxon.SaxonConfigurator services.");
		}
		
		log.trace("Activating XPathFactoryImpl");
		// Activation comes last, after a configurator has been bound and checked.
		activate();
	}
	
	private boolean deactivated = false;
	
	public void spi_deactivate() {}
	
	public Map spi_getProperties() {
		return props;
	}
}
