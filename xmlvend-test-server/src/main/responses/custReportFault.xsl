<?xml version="1.0" encoding="UTF-8"?>
<?soap-response-to requestType="CustReportFaultReq" namespace="http://www.nrs.selrorel.co.za/xmlvend/meter/2.1/schema"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:base="http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema"
	xmlns:meter="http://www.nrs.selrorel.co.za/xmlvend/meter/2.1/schema">
	<xsl:include href="common.xsl"/>
	<xsl:template match="/">
		<meter:custReportFaultResp>
			<xsl:call-template name="respHeader"/>
			<meter:faultRef>1</meter:faultRef>
		</meter:custReportFaultResp>
	</xsl:template>
</xsl:stylesheet>
