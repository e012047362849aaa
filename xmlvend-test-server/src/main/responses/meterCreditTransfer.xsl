<?xml version="1.0" encoding="UTF-8"?>
<?soap-response-to requestType="MeterCreditTransferReq" namespace="http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:base="http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema"
	xmlns:rev="http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema">
	<xsl:include href="common.xsl"/>
	<xsl:template match="/">
		<rev:meterCreditTransferResp>
			<xsl:call-template name="respHeader"/>
			<rev:meterCreditTransferReceipt receiptNo="000004"><rev:stsCipher>6666 7777 8888 9999 0000</rev:stsCipher></rev:meterCreditTransferReceipt>
		</rev:meterCreditTransferResp>
	</xsl:template>
</xsl:stylesheet>
