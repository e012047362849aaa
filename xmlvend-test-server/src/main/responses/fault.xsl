<?xml version="1.0" encoding="UTF-8"?>
<?soap-fault-for exceptionType="java.lang.Exception"?>
<!-- Answers an XMLVend request (one that carries a clientID) whose processing failed -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"
	xmlns:base="http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema">
	<xsl:include href="common.xsl"/>
	<xsl:param name="exception.message"/>
	<xsl:template match="/">
		<xsl:if test="*/base:clientID">
			<soap:Fault>
				<faultcode>soap:Server</faultcode>
				<faultstring><xsl:value-of select="$exception.message"/></faultstring>
				<detail>
					<base:xmlvendFaultResp>
						<xsl:call-template name="respHeader"/>
						<base:fault><base:desc><xsl:value-of select="$exception.message"/></base:desc></base:fault>
					</base:xmlvendFaultResp>
				</detail>
			</soap:Fault>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
