{-- join in where --}
for $l in $doc//line, $p in $doc//product
where $l/@sku = $p/@sku
return $p/name
