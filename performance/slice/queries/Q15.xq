{-- jdoe with his manager and reports --}
for $e in $doc//emp[@id = "jdoe"]
return <emp id="{$e/@id}">{$e/name,
  <manager>{data($doc//emp[@id = $e/@mgr]/name)}</manager>,
  <reports>{count($doc//emp[@mgr = $e/@id])}</reports>}</emp>
