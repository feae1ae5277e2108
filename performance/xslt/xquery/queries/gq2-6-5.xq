{-- buyers of each product --}
for $p in $doc//product
return <product name="{$p/name}">{
  for $c in $doc//customer where $c//line/@sku = $p/@sku return <buyer>{data($c/name)}</buyer>
}</product>
