<?xml version="1.0" encoding="UTF-8"?>
<!--
  Merges device type definition files into the UNICOS model: the deviceType element of each file
  named in the parameter deviceTypeFiles (paths relative to the model, each followed by '|') is
  added to the model's deviceTypes element.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:param name="deviceTypeFiles" select="''" />

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()" />
		</xsl:copy>
	</xsl:template>

	<xsl:template match="deviceTypes">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()" />
			<xsl:call-template name="merge">
				<xsl:with-param name="files" select="$deviceTypeFiles" />
			</xsl:call-template>
		</xsl:copy>
	</xsl:template>

	<xsl:template name="merge">
		<xsl:param name="files" />
		<xsl:if test="contains($files, '|')">
			<xsl:copy-of select="document(substring-before($files, '|'), /)/deviceType" />
			<xsl:call-template name="merge">
				<xsl:with-param name="files" select="substring-after($files, '|')" />
			</xsl:call-template>
		</xsl:if>
	</xsl:template>

</xsl:stylesheet>
