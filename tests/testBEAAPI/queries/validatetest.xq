{-- an element of the schema tests/testBEAAPI/data/Formatted.xsd --}
let $price := 6500000
return <Formatted id="{1 + 1}"><Name>PC MAX</Name><Amount>{$price div 100}</Amount></Formatted>
