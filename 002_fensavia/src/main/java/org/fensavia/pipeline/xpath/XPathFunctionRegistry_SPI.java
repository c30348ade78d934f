/*
 * Builds an XPath function registry filled from the service loader. Unlike the single-binding
 * constructors, it passes every ExtensionFunctionDefinition provider it finds to addFunction, with
 * no break. A provider that fails is logged and skipped, and the rest are still added.
 */
package org.fensavia.pipeline.xpath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.XPathFunctionRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPathFunctionRegistry_SPI extends XPathFunctionRegistry implements ServiceWithProperties {
	
	private final static Logger log = LoggerFactory.getLogger(XPathFunctionRegistry_SPI.class);
	
	private final Map props;
	
	public XPathFunctionRegistry_SPI() {
		log.trace("Creating XPathFunctionRegistry");
		props = new HashMap();
		props.put("component.name", "xpath-registry");
		
		log.trace("Binding net.sf.saxon.lib.ExtensionFunctionDefinition services...");
		{
			// Counts every function added. For example, three providers where the second throws
			// give refCount 2 and a trace line reading "Bound 2".
			int refCount = 0;
			try {
				Iterator<ExtensionFunctionDefinition> services = ServiceLoader.load(ExtensionFunctionDefinition.class).iterator();
				while (services.hasNext()) {
					try {
						ExtensionFunctionDefinition service = services.next();
						addFunction(service);
						refCount++;
					} catch(Throwable e) {
						log.error("Error while binding net.sf.saxon.lib.ExtensionFunctionDefinition service", e);	
					}
				}
			} catch (Throwable e) {
				// If loading or iteration itself fails, the loop stops, but functions already
				// added stay registered.
				log.error("Error while binding net.sf.saxon.lib.ExtensionFunctionDefinition services", e);	
			}
			if (refCount < 0) {
				log.warn("No net.sf.saxon.lib.ExtensionFunctionDefinition found");
				throw new RuntimeException("No net.sf.saxon.lib.ExtensionFunctionDefinition found");
			}
			log.trace("Bound " + refCount + " net.sf.saxon.lib.ExtensionFunctionDefinition services.");
		}
		
	}
	
	private boolean deactivated = false;
	
	public void spi_deactivate() {}
	
	/**
	 * Returns the same map built in the constructor, holding only "component.name".
	 */
	public Map spi_getProperties() {
		return props;
	}
}
