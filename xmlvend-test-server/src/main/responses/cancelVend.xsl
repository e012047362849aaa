<?xml version="1.0" encoding="UTF-8"?>
<?soap-response-to requestType="CancelVendReq" namespace="http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:base="http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema"
	xmlns:rev="http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema">
	<xsl:include href="common.xsl"/>
	<xsl:template match="/">
		<rev:cancelVendResp>
			<xsl:call-template name="respHeader"/>
			<rev:cancelled>true</rev:cancelled>
		</rev:cancelVendResp>
	</xsl:template>
</xsl:stylesheet>
