<?xml version="1.0" encoding="UTF-8"?>
<!-- Applied to every schema document before it is parsed (XSDNodeCache). In its plainest form it
     copies the document unchanged. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
