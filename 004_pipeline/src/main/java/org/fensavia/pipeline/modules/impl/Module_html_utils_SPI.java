/*
 * Turns Module_html_utils into a service-loaded component by binding its dependencies and then
 * activating it, all inside the constructor. First an XmlCatalogParser is looked up and passed to
 * the inherited setParser, then a ModuleRegistry is passed to setModuleRegistry. Each pass takes
 * the first provider that binds without throwing, logs and skips providers that fail, and throws
 * RuntimeException if none bound. init() is therefore reached only after both setters have
 * succeeded.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_html_utils_SPI extends Module_html_utils implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(Module_html_utils_SPI.class);

	/**
	 * Carries just the component name, which is the fully qualified name of the parent class, and
	 * spi_getProperties returns it directly.
	 */
	private final Map     spi_props;
	@SuppressWarnings("unused")
	private       boolean spi_deactivated = false;

	public Module_html_utils_SPI() {
		spi_log.trace("Creating Module_html_utils");
		spi_props = new HashMap<>();
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_html_utils");
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		int org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_count = 0;
		try {
			// Errors from the lookup or iteration are caught by the outer handler, which leaves
			// the count at zero.
			final java.util.Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_iterator = ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
			while (org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_iterator.hasNext()) {
				try {
					final org.fensavia.pipeline.xmlcatalog.XmlCatalogParser org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_service = org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_iterator.next();
					// Sets the parser through the inherited setter, so the parent class's own
					// state receives it.
					setParser(org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_service);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_service)));
					org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_count++;
					// Breaking at a count of 1 keeps the first parser that binds; if the first
					// provider throws, the next one is tried.
					if (org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_count == 1) break;
				} catch (Throwable org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_e);
				}
			}
		} catch (Throwable org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_e) {
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_e);
		}
		// Stops construction before init() whenever no parser was bound, whether because none
		// exist or because every provider failed.
		if (org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_count < 1) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + org_fensavia_pipeline_xmlcatalog_XmlCatalogParser_count + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		int org_fensavia_pipeline_modules_ModuleRegistry_count = 0;
		try {
			final java.util.Iterator<org.fensavia.pipeline.modules.ModuleRegistry> org_fensavia_pipeline_modules_ModuleRegistry_iterator = ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
			while (org_fensavia_pipeline_modules_ModuleRegistry_iterator.hasNext()) {
				try {
					final org.fensavia.pipeline.modules.ModuleRegistry org_fensavia_pipeline_modules_ModuleRegistry_service = org_fensavia_pipeline_modules_ModuleRegistry_iterator.next();
					// Uses the same first-success rule as the parser pass, with failures logged
					// and skipped.
					setModuleRegistry(org_fensavia_pipeline_modules_ModuleRegistry_service);
					spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + org_fensavia_pipeline_modules_ModuleRegistry_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(org_fensavia_pipeline_modules_ModuleRegistry_service)));
					org_fensavia_pipeline_modules_ModuleRegistry_count++;
					if (org_fensavia_pipeline_modules_ModuleRegistry_count == 1) break;
				} catch (Throwable org_fensavia_pipeline_modules_ModuleRegistry_e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", org_fensavia_pipeline_modules_ModuleRegistry_e);
				}
			}
		} catch (Throwable org_fensavia_pipeline_modules_ModuleRegistry_e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", org_fensavia_pipeline_modules_ModuleRegistry_e);
		}
		if (org_fensavia_pipeline_modules_ModuleRegistry_count < 1) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound " + org_fensavia_pipeline_modules_ModuleRegistry_count + " org.fensavia.pipeline.modules.ModuleRegistry services.");
		spi_log.trace("Activating Module_html_utils");
		// Runs last, so the parent sees both the parser and the registry already set. If either
		// binding check throws, init() is never called.
		init();
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}

}
