{-- Nested FLWR over two documents --}
for $e in document("tests/test0/data/jdoe.xml")//employee,
    $b in document("tests/test0/data/bib.xml")//book
where $b/@year = 2000 and $e/dept = "Research"
return <pair>{$e/name/text()}: {$b/title/text()}</pair>
