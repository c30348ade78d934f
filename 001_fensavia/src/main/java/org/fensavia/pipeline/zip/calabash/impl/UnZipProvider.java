/*
 * Hands each request for the step to a new UnZipStep built from the runtime and the pipeline step.
 * The monitor and the provider's properties are not used.
 */
package org.fensavia.pipeline.zip.calabash.impl;

import java.util.Map;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * Provides the <code>letex:unzip</code> step.
 */
public class UnZipProvider implements XProcStepProvider {

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new UnZipStep(runtime, step);
	}
}
