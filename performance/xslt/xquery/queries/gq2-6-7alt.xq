{-- value bought by each customer, with let --}
for $c in $doc//customer
let $v := for $l in $c//line, $p in $doc//product where $p/@sku = $l/@sku return $l/@qty * $p/price
return <total cust="{$c/@id}">{sum($v)}</total>
