{-- if then else --}
for $p in $doc//product
return if ($p/price > 10) then <dear>{data($p/name)}</dear> else <cheap>{data($p/name)}</cheap>
