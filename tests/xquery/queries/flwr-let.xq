{-- FLWR with let and count() --}
for $b in document("tests/test0/data/bib.xml")//book
let $n := count($b/author)
return <book year="{$b/@year}" authors="{$n}"/>
