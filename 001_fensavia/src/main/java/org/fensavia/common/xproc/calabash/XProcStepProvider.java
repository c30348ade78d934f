package org.fensavia.common.xproc.calabash;

import java.util.Map;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import org.fensavia.common.xproc.XProcMonitor;

/**
 * Creates the implementations of one step type, named by the provider's <code>type</code> property
 * in <code>{namespace}local</code> form.
 */
public interface XProcStepProvider {

	/**
	 * Creates an implementation of the step.
	 * @param runtime the runtime that runs the pipeline
	 * @param step the step in the pipeline
	 * @param monitor the host's monitor
	 * @param properties the provider's properties
	 * @return the step implementation
	 */
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties);
}
