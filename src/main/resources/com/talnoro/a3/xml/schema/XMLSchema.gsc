<?xml version="1.0" encoding="UTF-8"?>
<schema name="XML">
  <roots>
    <root id="xml.Element"/>
  </roots>
  <definitions>
    <definition id="xml.Element" maxChild="-1" metaInfo="xml.Element" minChild="0">
      <assocDef group="0" fixedID="#String" maxOccurs="-1" noEmptyNames="true" metaInfo="xml.Attribute" minOccurs="0"/>
      <assocDef group="0" fixedID="#QName" maxOccurs="-1" noEmptyNames="true" metaInfo="xml.Attribute" minOccurs="0"/>
      <assocDef fixedID="xml.Element" maxOccurs="-1" noEmptyNames="true" minOccurs="0"/>
      <assocDef fixedID="#String" maxOccurs="-1" metaInfo="xml.Text" minOccurs="0" fixedName=""/>
      <assocDef fixedID="#QName" maxOccurs="-1" metaInfo="xml.Text" minOccurs="0" fixedName=""/>
      <assocDef fixedID="#String" maxOccurs="-1" metaInfo="xml.CData" minOccurs="0" fixedName=""/>
      <assocDef fixedID="#String" maxOccurs="-1" metaInfo="xml.Comment" minOccurs="0" fixedName=""/>
      <assocDef fixedID="#String" maxOccurs="-1" noEmptyNames="true" metaInfo="xml.Processing Instruction" minOccurs="0"/>
    </definition>
  </definitions>
  <scalars>
    <scalar id="#String" coreId="#String"/>
    <scalar id="#Byte" coreId="#Byte"/>
    <scalar id="#Short" coreId="#Short"/>
    <scalar id="#Integer" coreId="#Integer"/>
    <scalar id="#Long" coreId="#Long"/>
    <scalar id="#Float" coreId="#Float"/>
    <scalar id="#Double" coreId="#Double"/>
    <scalar id="#ByteArray" coreId="#ByteArray"/>
    <scalar id="#Boolean" coreId="#Boolean"/>
    <scalar id="#Date-Time" coreId="#Date-Time"/>
    <scalar id="#Date" coreId="#Date"/>
    <scalar id="#Time" coreId="#Time"/>
    <scalar id="#Binary" coreId="#Binary"/>
    <scalar id="#QName" coreId="#QName"/>
  </scalars>
</schema>
