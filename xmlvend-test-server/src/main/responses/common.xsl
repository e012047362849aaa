<?xml version="1.0" encoding="UTF-8"?>
<!-- Included by the response templates: the fields that open every response. It answers no request itself. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:base="http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema"
	xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
	<!-- the response time, passed in by the server -->
	<xsl:param name="Date"/>
	<xsl:template name="respHeader">
		<xsl:param name="msgID" select="*/base:msgID"/>
		<xsl:copy-of select="*/base:clientID"/>
		<base:serverID xsi:type="base:EANDeviceID" ean="6004708001000"/>
		<xsl:copy-of select="*/base:terminalID"/>
		<base:reqMsgID dateTime="{$msgID/@dateTime}" uniqueNumber="{$msgID/@uniqueNumber}"/>
		<base:respDateTime><xsl:value-of select="$Date"/></base:respDateTime>
	</xsl:template>
</xsl:stylesheet>
