{-- value bought by each customer --}
for $c in $doc//customer
return <total cust="{$c/@id}">{
  sum(for $l in $c//line return $l/@qty * $doc//product[@sku = $l/@sku]/price)
}</total>
