/*
 * Builds the transformer factory as a service-loaded component. Its constructor first binds a
 * single SaxonConfigurator obtained from the service loader, then calls the inherited activate().
 * If no configurator is bound, a RuntimeException ends construction before activation.
 */
package org.fensavia.pipeline.transform.saxon.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.saxon.SaxonConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformerFactoryImpl_SPI extends TransformerFactoryImpl implements ServiceWithProperties {
	
	private final static Logger log = LoggerFactory.getLogger(TransformerFactoryImpl_SPI.class);
	
	private final Map props;
	
	public TransformerFactoryImpl_SPI() {
		log.trace("Creating TransformerFactoryImpl");
		props = new HashMap();
		props.put("component.name", "saxon-transformer-factory");
		
		log.trace("Binding org.fensavia.pipeline.saxon.SaxonConfigurator services...");
		{
			int refCount = 0;
			try {
				Iterator<SaxonConfigurator> services = ServiceLoader.load(SaxonConfigurator.class).iterator();
				// Each candidate is tried in turn; one that throws is logged and the next is
				// attempted. The first successful setSaxonConfigurator ends the loop.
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
			// A count of zero covers both an empty provider list and a list where every binding
			// threw; either way the factory is never activated.
			if (refCount < 1) {
				log.warn("No org.fensavia.pipeline.saxon.SaxonConfigurator found");
				throw new RuntimeException("No org.fensavia.pipeline.saxon.SaxonConfigurator found");
			}
			log.trace("Bound " + refCount + " org.fensavia.pipeline.saxon.SaxonConfigurator services.");
		}
		
		log.trace("Activating TransformerFactoryImpl");
		// Placed after the check, so activation only happens with a configurator already set.
		activate();
	}
	
	private boolean deactivated = false;
	
	public void spi_deactivate() {}
	
	public Map spi_getProperties() {
		return props;
	}
}
