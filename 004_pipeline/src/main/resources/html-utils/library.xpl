<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" version="1.0">
	<!-- Splits an XHTML document at the section children of body, one chunk a section. -->
	<p:declare-step type="px:chunker" xmlns:px="http://www.fensavia.org/ns/pipeline/xproc">
		<p:input port="source"/>
		<p:output port="result" sequence="true"/>
	</p:declare-step>
</p:library>
