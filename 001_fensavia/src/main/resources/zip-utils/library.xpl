<?xml version="1.0" encoding="UTF-8"?>
<p:library xmlns:p="http://www.w3.org/ns/xproc" version="1.0">
	<!-- Extracts every entry of the archive zip below dest-dir; result lists them as c:files. -->
	<p:declare-step type="letex:unzip" xmlns:letex="http://www.le-tex.de/namespace">
		<p:output port="result"/>
		<p:option name="zip" required="true"/>
		<p:option name="dest-dir" required="true"/>
	</p:declare-step>
</p:library>
