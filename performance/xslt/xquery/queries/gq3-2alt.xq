{-- a report per region, from the customers --}
<report>{
  for $n in distinct-values($doc//region/@name)
  let $c := $doc//region[@name = $n]/customer
  return <region name="{$n}" customers="{count($c)}" orders="{count($c/order)}">{
    sum(for $x in $c/order/line, $p in $doc//product where $p/@sku = $x/@sku return $x/@qty * $p/price)
  }</region>
}</report>
