{-- flattened order lines --}
<lines>{
  for $o in $doc//order, $l in $o/line
  return <line date="{$o/@date}" sku="{$l/@sku}" qty="{$l/@qty}"/>
}</lines>
