{-- Predicate on an attribute, text() step --}
for $t in document("tests/test0/data/bib.xml")//book[@year > 1993]/title/text()
return <t>{$t}</t>
