{-- head count per department --}
for $d in distinct-values($doc//dept)
return <dept name="{$d}">{count($doc//emp[dept = $d])}</dept>
