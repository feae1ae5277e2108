{-- quantity sold of each product, summing a FLWR --}
for $p in $doc//product
return <sold sku="{$p/@sku}">{
  sum(for $l in $doc//line where $l/@sku = $p/@sku return data($l/@qty))
}</sold>
