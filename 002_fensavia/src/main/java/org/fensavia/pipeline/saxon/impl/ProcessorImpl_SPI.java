/*
 * Builds the processor as a service-loaded component. The constructor binds one SaxonConfigurator
 * from the service loader and then calls the inherited activate(). If no configurator could be
 * bound, it throws a RuntimeException and activate() is not reached.
 */
package org.fensavia.pipeline.saxon.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.saxon.SaxonConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessorImpl_SPI extends ProcessorImpl implements ServiceWithProperties {
	
	private final static Logger log = LoggerFactory.getLogger(ProcessorImpl_SPI.class);
	
	private final Map props;
	
	public ProcessorImpl_SPI() {
		log.trace("Creating ProcessorImpl");
		props = new HashMap();
		props.put("component.name", "saxon-processor");
		
		log.trace("Binding org.fensavia.pipeline.saxon.SaxonConfigurator services...");
		{
			int refCount = 0;
			try {
				Iterator<SaxonConfigurator> services = ServiceLoader.load(SaxonConfigurator.class).iterator();
				// Providers that throw are logged and skipped; the loop breaks after the first
				// successful setSaxonConfigurator.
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
			// Zero means nothing was bound. For example, no provider registered, or two providers
			// whose binding both threw, leaves refCount 0 and construction fails.
			if (refCount < 1) {
				log.warn("No org.fensavia.pipeline.saxon.SaxonConfigurator found");
				throw new RuntimeException("No org.fensavia.pipeline.saxon.SaxonConfigurator found");
			}
			log.trace("Bound " + refCount + " org.fensavia.pipeline.saxon.SaxonConfigurator services.");
		}
		
		log.trace("Activating ProcessorImpl");
		// Runs only after the binding check has passed, so the configurator set above is already
		// in place.
		activate();
	}
	
	private boolean deactivated = false;
	
	public void spi_deactivate() {}
	
	public Map spi_getProperties() {
		return props;
	}
}
