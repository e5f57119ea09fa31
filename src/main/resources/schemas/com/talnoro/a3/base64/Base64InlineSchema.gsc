<?xml version="1.0" encoding="UTF-8"?>
<schema name="Base64Inline">
  <roots>
    <root id="Base64"/>
  </roots>
  <definitions>
    <definition id="Base64" fixedName="Base64" minChild="1" maxChild="1">
      <assocDef fixedID="#ByteArray" fixedName="data" minOccurs="1" maxOccurs="1"/>
    </definition>
  </definitions>
  <scalars>
    <scalar id="#ByteArray" coreId="#ByteArray"/>
  </scalars>
</schema>
