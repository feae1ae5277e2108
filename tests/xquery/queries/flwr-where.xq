{-- FLWR with where --}
for $b in document("tests/test0/data/bib.xml")//book
where $b/price < 50
return <cheap>{$b/title/text()}</cheap>
