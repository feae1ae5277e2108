{-- string functions --}
for $c in $doc//customer
where starts-with($c/name, "B") or contains($c/name, "g")
return concat($c/name, ":", $c/@id)
