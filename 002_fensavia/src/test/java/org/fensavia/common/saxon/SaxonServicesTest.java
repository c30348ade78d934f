/*
 * Checks that the Saxon entry points, as callers get them through service lookup, carry what this
 * test registers. Twice is registered as a function, Functions as a provider of one and Library as
 * an XSLT package. The three tests reach them through the TransformerFactory, the XPathFactory and
 * the Processor service respectively.
 */
package org.fensavia.common.saxon;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.trans.packages.PackageDetails;
import net.sf.saxon.trans.packages.VersionedPackageName;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The Saxon services as a caller gets them, with the extension functions and the package that this
 * test registers in its own <code>META-INF/services</code>.
 */
public class SaxonServicesTest {

	/** A function on one string, in the namespace <code>urn:test</code>. */
	public static class StringFunction extends ExtensionFunctionDefinition {
		/**
		 * The local name of the function in the urn:test namespace, bound to the prefix t.
		 */
		private final String name;
		private final UnaryOperator<String> operator;

		/**
		 * The constructor is not public, so service lookup creates subclasses such as Twice that
		 * have a public no-argument constructor.
		 */
		StringFunction(String name, UnaryOperator<String> operator) {
			this.name = name;
			this.operator = operator;
		}

		public StructuredQName getFunctionQName() {
			return new StructuredQName("t", "urn:test", name);
		}

		public SequenceType[] getArgumentTypes() {
			// Exactly one argument, a single string.
			return new SequenceType[] {SequenceType.SINGLE_STRING};
		}

		public SequenceType getResultType(SequenceType[] arguments) {
			return SequenceType.SINGLE_STRING;
		}

		public ExtensionFunctionCall makeCallExpression() {
			return new ExtensionFunctionCall() {
				public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
					// head() takes the argument's one item. With the context item <a>ab</a>, its
					// string value ab goes through the operator.
					return new StringValue(operator.apply(arguments[0].head().getStringValue()));
				}
			};
		}
	}

	/** Registered as an ExtensionFunctionDefinition. */
	public static class Twice extends StringFunction {
		public Twice() {
			// For example, t:twice of ab gives abab.
			super("twice", s -> s + s);
		}
	}

	/** Registered as an ExtensionFunctionProvider. */
	public static class Functions implements ExtensionFunctionProvider {
		public Collection<ExtensionFunctionDefinition> getFunctions() {
			// Builds a new function instance on each call; shout of abc gives ABC.
			return List.of(new StringFunction("shout", String::toUpperCase));
		}
	}

	/** Registered as PackageDetails. */
	public static class Library extends PackageDetails {
		public Library() throws XPathException {
			// Must match the name and package-version in the xsl:use-package of
			// processorCompilesAStylesheetThatUsesARegisteredPackage.
			nameAndVersion = new VersionedPackageName("urn:test:library", "1.0");
			// The stylesheet comes from library.xsl at the root of the test class path.
			sourceLocation = new StreamSource(getClass().getResource("/library.xsl").toString());
		}
	}

	@Test
	public void transformerFactoryCallsARegisteredFunction() throws Exception {
		String xsl = "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:t='urn:test' version='2.0'>"
				+ "<xsl:output method='text'/><xsl:template match='/'><xsl:value-of select='t:twice(.)'/></xsl:template></xsl:stylesheet>";
		StringWriter out = new StringWriter();
		// newInstance goes through JAXP lookup, so the test passes only if that lookup returns the
		// configured factory. The match on / makes the document node the context, and its string
		// value is ab.
		TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl)))
				.transform(new StreamSource(new StringReader("<a>ab</a>")), new StreamResult(out));
		assertEquals("abab", out.toString());
	}

	@Test
	public void xpathFactoryCallsAProvidedFunction() throws Exception {
		// The EQName Q{urn:test}shout names the namespace inline, so the XPath needs no prefix
		// binding.
		assertEquals("ABC", XPathFactory.newInstance().newXPath().evaluate("Q{urn:test}shout(.)", new InputSource(new StringReader("<a>abc</a>"))));
	}

	@Test
	public void processorCompilesAStylesheetThatUsesARegisteredPackage() throws Exception {
		String xsl = "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:lib='urn:test:library' version='3.0'>"
				+ "<xsl:use-package name='urn:test:library' package-version='1.0'/>"
				+ "<xsl:template name='xsl:initial-template'><xsl:value-of select='lib:hello()'/></xsl:template></xsl:stylesheet>";
		// Comes from the project's ServiceLoader, so it is the shared instance configured with the
		// package.
		Processor processor = ServiceLoader.load(Processor.class).iterator().next();
		XsltExecutable executable = processor.newXsltCompiler().compile(new StreamSource(new StringReader(xsl)));
		StringWriter out = new StringWriter();
		// A null name calls xsl:initial-template, the template this stylesheet defines.
		executable.load30().callTemplate(null, processor.newSerializer(out));
		// replaceFirst removes the XML declaration that the serializer may put before the text.
		assertEquals("hello from the package", out.toString().replaceFirst("<\\?xml[^>]*>", ""));
	}
}
