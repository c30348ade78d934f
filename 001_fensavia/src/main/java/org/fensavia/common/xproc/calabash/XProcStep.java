package org.fensavia.common.xproc.calabash;

/**
 * A step implementation that XML Calabash runs.
 */
public interface XProcStep extends com.xmlcalabash.core.XProcStep {
}
