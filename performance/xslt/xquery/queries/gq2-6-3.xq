{-- arithmetic --}
for $l in $doc//line
return <amount sku="{$l/@sku}">{$l/@qty * $doc//product[@sku = $l/@sku]/price}</amount>
