/*
 * Builds the zip-utils module outside OSGi by doing in its constructor what the container would
 * otherwise do. It finds XmlCatalogParser implementations through ServiceLoader, passes the first
 * one that binds without error to setParser, and only then calls init. If no parser binds,
 * construction fails with a RuntimeException, so no instance ever exists without a parser.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_zip_utils_SPI extends Module_zip_utils implements ServiceWithProperties {

    private final static Logger spi_log = LoggerFactory.getLogger(Module_zip_utils_SPI.class);

    private final Map spi_props;
    private boolean spi_deactivated = false;

    public Module_zip_utils_SPI() {
        spi_log.trace("Creating Module_zip_utils");
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_zip_utils");

        // Exactly one parser is required and accepted; a maxRef of 0 would remove the upper limit,
        // as the break test shows.
        int minRef = 1;
        int maxRef = 1;
        int refCount = 0;

        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");

        try {

            for (Iterator<XmlCatalogParser> iterator = ServiceLoader.load(XmlCatalogParser.class).iterator(); iterator.hasNext();) {
                // A failure for one candidate is logged and the loop moves on to the next, so a
                // broken provider does not stop later ones from binding.
                try {
                    XmlCatalogParser service = iterator.next();
                    setParser(service);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));

                    refCount++;
                    if (maxRef > 0 && refCount == maxRef) {
                        break;
                    }
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                }
            }
        } catch (Throwable e) {
            // Errors from loading or iterating are only logged here; the refCount check below
            // decides whether construction goes on.
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
        }

        if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        }
        spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");

        spi_log.trace("Activating Module_zip_utils");

        init();
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
}
