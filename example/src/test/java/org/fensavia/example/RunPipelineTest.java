/*
 * Writes small pipelines to a temporary folder and runs each through RunPipeline.newRuntime and
 * RunPipeline.run, reading the documents on the result port. The tests cover letex:unzip from
 * zip-utils and px:chunker from html-utils. Both steps are imported through their public library
 * URIs, so the tests pass only when the URI resolver service finds those libraries.
 */
package org.fensavia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.saxon.s9api.XdmNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pipelines that import the modules' libraries by their public URIs, run through the example's
 * configuration.
 */
public class RunPipelineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Wraps the pipeline body in a p:declare-step that declares the p, letex and px prefixes, and
	 * runs it with a fresh runtime each time.
	 */
	private List<XdmNode> run(String pipeline, String... args) throws Exception {
		File file = folder.newFile();
		Files.writeString(file.toPath(), "<p:declare-step xmlns:p='http://www.w3.org/ns/xproc' version='1.0'"
				+ " xmlns:letex='http://www.le-tex.de/namespace' xmlns:px='http://www.fensavia.org/ns/pipeline/xproc'>" + pipeline + "</p:declare-step>");
		return RunPipeline.run(RunPipeline.newRuntime(), file.getPath(), List.of(args)).get("result");
	}

	/** The document serialized without the white space of its indentation. */
	private static String xml(XdmNode node) {
		// For example, "<a>\n  <b/>\n</a>" becomes "<a><b/></a>". The second replace then turns
		// any remaining run of white space into a single space.
		return node.toString().replaceAll(">\\s+<", "><").replaceAll("\\s+", " ");
	}

	/**
	 * The expected paths show that both in.zip and dest-dir 'out' resolve against the temporary
	 * folder that holds the pipeline file.
	 */
	private static final String UNZIP = "<p:output port='result'/><p:option name='zip' required='true'/>"
			+ "<p:import href='http://www.fensavia.org/pipeline/modules/zip-utils/library.xpl'/>"
			+ "<letex:unzip dest-dir='out'><p:with-option name='zip' select='$zip'/></letex:unzip>";

	@Test
	public void unzipExtractsEveryFileAndListsThem() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "in.zip")))) {
			// The entries are a top-level file, a directory entry with no bytes, and a file inside
			// that directory, and each file's content is its own name.
			for (String name : new String[] {"a.txt", "sub/", "sub/b.xml"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.endsWith("/") ? new byte[0] : name.getBytes());
			}
		}
		String files = xml(run(UNZIP, "zip=in.zip").get(0));
		File out = new File(folder.getRoot(), "out");
		assertTrue(files, files.contains("xml:base=\"" + out.toURI() + "\""));
		// The directory entry "sub/" must not be listed, so only the two files appear, in archive
		// order.
		assertTrue(files, files.contains("<c:file name=\"a.txt\"/><c:file name=\"sub/b.xml\"/></c:files>"));
		assertEquals("sub/b.xml", Files.readString(new File(out, "sub/b.xml").toPath()));
	}

	@Test
	public void unzipFailsOnAMissingArchive() throws Exception {
		// The AssertionError thrown by fail is not a RuntimeException, so it passes through the
		// catch and fails the test.
		try {
			run(UNZIP, "zip=missing.zip");
			fail("no error");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("missing.zip"));
		}
	}

	@Test
	public void chunkerSplitsAtSections() throws Exception {
		// The result port must allow a sequence, because the chunker can return more than one
		// document.
		String chunker = "<p:input port='source'/><p:output port='result' sequence='true'/>"
				+ "<p:import href='http://www.fensavia.org/pipeline/modules/html-utils/library.xpl'/><px:chunker/>";
		File book = new File(folder.getRoot(), "book.html");
		Files.writeString(book.toPath(), "<title>Book</title><p>intro<section>One</section><section>Two</section>");
		// With an absolute path to a .html file, RunPipeline feeds the source port through the
		// text/html DocumentBuilder. That parser closes the open p at the first section, so the
		// body holds p, section and section.
		List<XdmNode> chunks = run(chunker, "source=" + book);
		assertEquals(2, chunks.size());
		for (int i = 0; i < 2; i++) {
			// Chunk i is named book-(i+1).html next to the source, and each chunk repeats the
			// source's head.
			assertEquals(new File(folder.getRoot(), "book-" + (i + 1) + ".html").toURI(), chunks.get(i).getBaseURI());
			assertTrue(xml(chunks.get(i)).contains("<head><title>Book</title></head>"));
		}
		assertTrue(xml(chunks.get(0)).contains("<body><p>intro</p><section>One</section></body>"));
		assertTrue(xml(chunks.get(1)).contains("<body><section>Two</section></body>"));

		// A book with no section must come back as one chunk that keeps the source's own base URI.
		Files.writeString(book.toPath(), "<title>Book</title><p>plain");
		chunks = run(chunker, "source=" + book);
		assertEquals(1, chunks.size());
		assertEquals(book.toURI(), chunks.get(0).getBaseURI());
		assertTrue(xml(chunks.get(0)).contains("<body><p>plain</p></body>"));
	}
}
