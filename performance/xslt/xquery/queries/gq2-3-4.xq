{-- nested for --}
for $r in $doc//region
return <region name="{$r/@name}">{
  for $c in $r/customer return <cust>{data($c/name)}</cust>
}</region>
