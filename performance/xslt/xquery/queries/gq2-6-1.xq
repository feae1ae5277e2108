{-- computed attributes --}
for $o in $doc//order
return <order customer="{$o/../@id}" date="{$o/@date}" lines="{count($o/line)}"/>
