package org.fensavia.example;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import com.xmlcalabash.core.XProcConfiguration;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.model.RuntimeValue;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.runtime.XPipeline;
import com.xmlcalabash.util.Input;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xml.DocumentBuilder;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.ConfigurationFileProvider;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Runs an XProc pipeline with XML Calabash, wired to the services of this library: the Processor
 * service, the step providers, the configuration files and the URI and entity resolvers.
 * <p>
 * Usage: <code>RunPipeline pipeline.xpl [name=value ...]</code>, where a name is an input port that
 * reads the file named by the value, or else an option. Each output port's documents are written to
 * standard output.
 */
public class RunPipeline {

	private static final Logger log = LoggerFactory.getLogger(RunPipeline.class);

	/** The monitor handed to every step. */
	private static final XProcMonitor monitor = new XProcMonitor() {
	};

	/**
	 * Runs the pipeline named by the first argument and writes its outputs to standard output.
	 * @param args the pipeline, then <code>name=value</code> pairs
	 * @throws Exception when the pipeline fails
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: RunPipeline pipeline.xpl [name=value ...]");
			System.exit(2);
		}
		XProcRuntime runtime = newRuntime();
		Serializer serializer = runtime.getProcessor().newSerializer(System.out);
		for (Map.Entry<String, List<XdmNode>> port : run(runtime, args[0], Arrays.asList(args).subList(1, args.length)).entrySet()) {
			for (XdmNode document : port.getValue()) {
				System.out.println("<!-- " + port.getKey() + ": " + document.getBaseURI() + " -->");
				serializer.serializeNode(document);
				System.out.println();
			}
		}
		runtime.close();
	}

	/**
	 * Creates an XML Calabash runtime on the Processor service, whose steps come from the
	 * XProcStepProvider services, configured by the ConfigurationFileProvider services and resolving
	 * through the URIResolver and EntityResolver services.
	 * @return the runtime
	 * @throws Exception when a configuration document cannot be read
	 */
	public static XProcRuntime newRuntime() throws Exception {
		Processor processor = ServiceLoader.load(Processor.class).iterator().next();
		XProcConfiguration config = new XProcConfiguration(processor) {

			public com.xmlcalabash.core.XProcStep newStep(XProcRuntime runtime, XAtomicStep step) {
				String type = step.getType().getClarkName();
				for (XProcStepProvider provider : ServiceLoader.load(XProcStepProvider.class)) {
					@SuppressWarnings("unchecked")
					Map<String,String> properties = ((ServiceWithProperties) provider).spi_getProperties();
					if (type.equals(properties.get("type"))) {
						log.debug("Step " + type + " from " + provider);
						return provider.newStep(runtime, step, monitor, properties);
					}
				}
				return super.newStep(runtime, step);
			}
		};
		for (ConfigurationFileProvider provider : ServiceLoader.load(ConfigurationFileProvider.class)) {
			try (InputStream in = provider.get()) {
				config.parse(processor.newDocumentBuilder().build(new StreamSource(in)));
			}
		}
		XProcRuntime runtime = new XProcRuntime(config);
		runtime.setURIResolver(ServiceLoader.load(URIResolver.class).iterator().next());
		runtime.setEntityResolver(ServiceLoader.load(EntityResolver.class).iterator().next());
		return runtime;
	}

	/**
	 * Runs a pipeline.
	 * @param runtime the runtime
	 * @param pipeline the pipeline's file
	 * @param args <code>name=value</code> pairs: the file for the input port of that name, or else an
	 *        option
	 * @return each output port's documents
	 * @throws Exception when the pipeline fails
	 */
	public static Map<String, List<XdmNode>> run(XProcRuntime runtime, String pipeline, List<String> args) throws Exception {
		XPipeline xpipeline = runtime.load(new Input(new File(pipeline).toURI().toString()));
		for (String arg : args) {
			String name = arg.substring(0, arg.indexOf('='));
			String value = arg.substring(arg.indexOf('=') + 1);
			if (xpipeline.getInputs().contains(name)) {
				xpipeline.writeTo(name, read(runtime, new File(value)));
			} else {
				xpipeline.passOption(new QName(name), new RuntimeValue(value));
			}
		}
		xpipeline.run();
		Map<String, List<XdmNode>> outputs = new LinkedHashMap<>();
		for (String port : xpipeline.getOutputs()) {
			List<XdmNode> documents = new ArrayList<>();
			ReadablePipe pipe = xpipeline.readFrom(port);
			while (pipe.moreDocuments()) {
				documents.add(pipe.read());
			}
			outputs.put(port, documents);
		}
		return outputs;
	}

	/**
	 * Reads an input file: with the DocumentBuilder service that supports its content type, or else
	 * as XML.
	 */
	private static XdmNode read(XProcRuntime runtime, File file) throws Exception {
		String systemId = file.toURI().toString();
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		for (DocumentBuilder builder : ServiceLoader.load(DocumentBuilder.class)) {
			if (builder.supportsContentType(contentType)) {
				return runtime.getProcessor().newDocumentBuilder().build(new DOMSource(builder.parse(new InputSource(systemId)), systemId));
			}
		}
		return runtime.getProcessor().newDocumentBuilder().build(file);
	}
}
