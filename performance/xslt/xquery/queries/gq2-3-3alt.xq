{-- join in a predicate --}
for $l in $doc//line
return $doc//product[@sku = $l/@sku]/name
