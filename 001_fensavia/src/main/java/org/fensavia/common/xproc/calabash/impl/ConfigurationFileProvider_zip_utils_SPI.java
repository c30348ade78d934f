/*
 * Provides the zip-utils configuration file provider without OSGi. The constructor rebuilds the
 * two properties that the component annotation declares and activates a wrapped
 * ConfigurationFileProvider_zip_utils with them. After that, get, toString, hashCode and equals
 * forward to that instance.
 */
package org.fensavia.common.xproc.calabash.impl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.calabash.ConfigurationFileProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationFileProvider_zip_utils_SPI implements ServiceWithProperties, ConfigurationFileProvider {

    private static final Logger spi_log = LoggerFactory.getLogger(ConfigurationFileProvider_zip_utils_SPI.class);

    private final Map spi_props;
    private boolean spi_deactivated = false;

    public ConfigurationFileProvider_zip_utils_SPI() {
        spi_log.trace("Creating ConfigurationFileProvider_zip_utils");
        spi_props = new HashMap();
        spi_props.put("component.name", "calabash-config-zip-utils");
        spi_props.put("path", "/config-calabash.xml");

        spi_log.trace("Activating ConfigurationFileProvider_zip_utils");
        // A second map is built for activate, so spi_props, which spi_getProperties returns, is
        // not the same object that is handed to the delegate.
        HashMap props = new HashMap();
        props.put("component.name", "calabash-config-zip-utils");
        props.put("path", "/config-calabash.xml");
        delegate.activate(props);
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
    /**
     * Instance field initializers run before the constructor body whatever their position in the
     * class, so delegate is already set when the constructor calls activate on it.
     */
    private final ConfigurationFileProvider_zip_utils delegate = new ConfigurationFileProvider_zip_utils();

    public InputStream get() {
        return delegate.get();
    }

    public String toString() {
        return delegate.toString();
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public boolean equals(Object o) {
        return delegate.equals(o);
    }
}
