%dw 2.0
input api application/json
output application/xml
---
<?xml version="1.0" encoding="UTF-8"?>
<mule xmlns="http://www.mulesoft.org/schema/mule/core">
  <!-- The API graph the template was given:
$(api)
  -->
</mule>
