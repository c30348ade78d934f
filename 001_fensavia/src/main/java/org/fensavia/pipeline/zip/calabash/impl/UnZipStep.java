/*
 * Unzips an archive into a directory and reports what it wrote. The runtime hands the one output
 * pipe to setOutput, clears it through reset and then calls run. run resolves both options against
 * the step's base URI and extracts each file entry. It then writes one c:files document with a
 * c:file element for each extracted file.
 */
package org.fensavia.pipeline.zip.calabash.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.xmlcalabash.core.XProcConstants;
import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.WritablePipe;
import com.xmlcalabash.library.DefaultStep;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.calabash.XProcStep;

/**
 * The <code>letex:unzip</code> step: extracts every entry of the archive <code>zip</code> below the
 * directory <code>dest-dir</code> and lists the files extracted as a <code>c:files</code> document.
 */
public class UnZipStep extends DefaultStep implements XProcStep {

	private static final QName _zip = new QName("zip");
	private static final QName _dest_dir = new QName("dest-dir");
	private static final QName _name = new QName("name");
	/**
	 * c:files and c:file are in the XProc step namespace under the prefix c, as the output
	 * vocabulary requires.
	 */
	private static final QName c_files = new QName("c", XProcConstants.NS_XPROC_STEP, "files");
	private static final QName c_file = new QName("c", XProcConstants.NS_XPROC_STEP, "file");

	private WritablePipe result;

	/**
	 * Creates the step.
	 * @param runtime the runtime that runs the pipeline
	 * @param step the step in the pipeline
	 */
	public UnZipStep(XProcRuntime runtime, XAtomicStep step) {
		super(runtime, step);
	}

	public void setOutput(String port, WritablePipe pipe) {
		// The port name is not checked, so whatever port arrives last becomes the result.
		result = pipe;
	}

	public void reset() {
		// Needs setOutput to have run first, since result starts as null.
		result.resetWriter();
	}

	public void run() throws SaxonApiException {
		super.run();
		URI base = step.getNode().getBaseURI();
		// Relative option values resolve against the step node's base URI. For example, base
		// file:/p/pipe.xpl with zip in/a.zip gives file:/p/in/a.zip.
		File zip = new File(base.resolve(getOption(_zip).getString()));
		File destDir = new File(base.resolve(getOption(_dest_dir).getString()));
		if (!zip.isFile()) {
			// The check comes before anything is created, so a missing archive leaves the
			// destination untouched.
			throw XProcException.stepError(11, "Zip archive not found: " + zip);
		}
		destDir.mkdirs();
		TreeWriter tree = new TreeWriter(runtime);
		tree.startDocument(base);
		tree.addStartElement(c_files);
		// xml:base is the destination directory's URI, so each c:file name resolves against it.
		tree.addAttribute(XProcConstants.xml_base, destDir.toURI().toString());
		tree.startContent();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					// Directory entries are created but not listed in the output.
					file.mkdirs();
					continue;
				}
				// The parent is created because an archive may hold a file without a separate
				// entry for its directory.
				file.getParentFile().mkdirs();
				// Reads only up to the end of the current entry and overwrites a file that already
				// exists.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				tree.addStartElement(c_file);
				// The name is the entry's path as stored in the archive, such as docs/a.xml.
				tree.addAttribute(_name, entry.getName());
				tree.startContent();
				tree.addEndElement();
			}
		} catch (IOException e) {
			// A read or write failure aborts the step, and files already extracted stay on disk.
			throw new XProcException(step.getNode(), "Cannot unzip " + zip, e);
		}
		tree.addEndElement();
		tree.endDocument();
		result.write(tree.getResult());
	}
}
