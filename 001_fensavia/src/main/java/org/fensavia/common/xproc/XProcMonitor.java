package org.fensavia.common.xproc;

/**
 * Watches the run of a pipeline on behalf of the host; a step gets it when it is created.
 */
public interface XProcMonitor {
}
