{-- let and count --}
for $c in $doc//customer
let $o := $c/order
return <cust id="{$c/@id}" orders="{count($o)}"/>
