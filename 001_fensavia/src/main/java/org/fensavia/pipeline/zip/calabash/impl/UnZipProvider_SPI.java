/*
 * Exposes the letex:unzip XProc step provider through a plain constructor. The property map names
 * the component and the step type. Each call, including newStep, toString, hashCode and equals, is
 * passed straight to a wrapped UnZipProvider.
 */
package org.fensavia.pipeline.zip.calabash.impl;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnZipProvider_SPI implements ServiceWithProperties, XProcStepProvider {

    private static final Logger spi_log = LoggerFactory.getLogger(UnZipProvider_SPI.class);

    private final Map spi_props;
    private boolean spi_deactivated = false;

    public UnZipProvider_SPI() {
        spi_log.trace("Creating UnZipProvider");
        spi_props = new HashMap();
        spi_props.put("component.name", "letex:unzip");
        // The step type is written as a namespace URI in braces followed by the local name unzip.
        spi_props.put("type", "{http://www.le-tex.de/namespace}unzip");
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
    /**
     * Unlike the configuration-file wrapper, this delegate is never activated; it is used just as
     * constructed.
     */
    private final UnZipProvider delegate = new UnZipProvider();

    public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
        return delegate.newStep(runtime, step, monitor, properties);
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
