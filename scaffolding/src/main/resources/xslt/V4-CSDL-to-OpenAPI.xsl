<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns an OData CSDL 4.0 document into an OpenAPI 3.0 JSON document titled after its entity
  container: for each entity set, /EntitySet (get, post) and /EntitySet({key}) (get, patch, delete).
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:edmx="http://docs.oasis-open.org/odata/ns/edmx"
                xmlns:edm="http://docs.oasis-open.org/odata/ns/edm">

  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:variable name="container" select="edmx:Edmx/edmx:DataServices/edm:Schema/edm:EntityContainer"/>
    <xsl:text>{"openapi": "3.0.0", "info": {"title": "</xsl:text>
    <xsl:value-of select="$container/@Name"/>
    <xsl:text>", "version": "1.0"}, "paths": {</xsl:text>
    <xsl:for-each select="$container/edm:EntitySet">
      <xsl:if test="position() &gt; 1">, </xsl:if>
      <xsl:text>"/</xsl:text>
      <xsl:value-of select="@Name"/>
      <xsl:text>": {</xsl:text>
      <xsl:call-template name="operation"><xsl:with-param name="method" select="'get'"/></xsl:call-template>
      <xsl:text>, </xsl:text>
      <xsl:call-template name="operation"><xsl:with-param name="method" select="'post'"/></xsl:call-template>
      <xsl:text>}, "/</xsl:text>
      <xsl:value-of select="@Name"/>
      <xsl:text>({key})": {"parameters": [{"name": "key", "in": "path", "required": true, "schema": {"type": "string"}}], </xsl:text>
      <xsl:call-template name="operation"><xsl:with-param name="method" select="'get'"/></xsl:call-template>
      <xsl:text>, </xsl:text>
      <xsl:call-template name="operation"><xsl:with-param name="method" select="'patch'"/></xsl:call-template>
      <xsl:text>, </xsl:text>
      <xsl:call-template name="operation"><xsl:with-param name="method" select="'delete'"/></xsl:call-template>
      <xsl:text>}</xsl:text>
    </xsl:for-each>
    <xsl:text>}}</xsl:text>
  </xsl:template>

  <!-- One operation of the current entity set, named after the set and the method. -->
  <xsl:template name="operation">
    <xsl:param name="method"/>
    <xsl:text>"</xsl:text>
    <xsl:value-of select="$method"/>
    <xsl:text>": {"operationId": "</xsl:text>
    <xsl:value-of select="concat(@Name, '-', $method)"/>
    <xsl:text>", "responses": {"200": {"description": "OK"}}}</xsl:text>
  </xsl:template>
</xsl:stylesheet>
