<?xml version="1.0" encoding="UTF-8"?>
<schema name="HexStringInline">
  <roots>
    <root id="HexString"/>
  </roots>
  <definitions>
    <definition id="HexString" fixedName="HexString" minChild="1" maxChild="1">
      <assocDef fixedID="#ByteArray" fixedName="data" minOccurs="1" maxOccurs="1"/>
    </definition>
  </definitions>
  <scalars>
    <scalar id="#ByteArray" coreId="#ByteArray"/>
  </scalars>
</schema>
