{-- a report per region --}
<report>{
  for $r in $doc//region
  let $l := $r//line
  return <region name="{$r/@name}" customers="{count($r/customer)}" orders="{count($r//order)}">{
    sum(for $x in $l return $x/@qty * $doc//product[@sku = $x/@sku]/price)
  }</region>
}</report>
