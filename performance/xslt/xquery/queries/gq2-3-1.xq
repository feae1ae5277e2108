{-- for and a constructor --}
for $c in $doc//customer
return <cust id="{$c/@id}">{$c/name/text()}</cust>
