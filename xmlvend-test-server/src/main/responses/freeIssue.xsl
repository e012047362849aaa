<?xml version="1.0" encoding="UTF-8"?>
<?soap-response-to requestType="FreeIssueReq" namespace="http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:base="http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema"
	xmlns:rev="http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema">
	<xsl:include href="common.xsl"/>
	<xsl:template match="/">
		<rev:freeIssueResp>
			<xsl:call-template name="respHeader"/>
			<rev:freeIssueReceipt receiptNo="000003"><rev:stsCipher>1111 2222 3333 4444 5555</rev:stsCipher></rev:freeIssueReceipt>
		</rev:freeIssueResp>
	</xsl:template>
</xsl:stylesheet>
