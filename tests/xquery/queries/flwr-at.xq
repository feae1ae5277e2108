{-- A let over the position of a for stays in the loop --}
for $b at $i in document("tests/test0/data/bib.xml")//book
let $y := $i * 10
return $y
