<?xml version="1.0" encoding="UTF-8"?>
<schema name="ByteArrayInline">
  <roots>
    <root id="ByteArray"/>
  </roots>
  <definitions>
    <definition id="ByteArray" fixedName="ByteArray" minChild="1" maxChild="1">
      <assocDef fixedID="#String" fixedName="data" minOccurs="1" maxOccurs="1"/>
    </definition>
  </definitions>
  <scalars>
    <scalar id="#String" coreId="#String"/>
  </scalars>
</schema>
