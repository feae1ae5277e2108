{-- buyers of each product, by predicate --}
for $p in $doc//product
return <product name="{$p/name}">{
  for $n in $doc//customer[order/line/@sku = $p/@sku]/name return <buyer>{data($n)}</buyer>
}</product>
