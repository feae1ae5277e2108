{-- Books with their authors, for memory profiling --}
for $b in document("tests/test0/data/bib.xml")//book
return <book>{$b/title, $b/author/last}</book>
