{-- quantity sold of each product --}
for $p in $doc//product
let $q := $doc//line[@sku = $p/@sku]/@qty
return <sold sku="{$p/@sku}">{sum($q)}</sold>
