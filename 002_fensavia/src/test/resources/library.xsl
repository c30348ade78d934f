<xsl:package name="urn:test:library" package-version="1.0" version="3.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:lib="urn:test:library">
	<xsl:function name="lib:hello" as="xs:string" visibility="public">
		<xsl:sequence select="'hello from the package'"/>
	</xsl:function>
</xsl:package>
