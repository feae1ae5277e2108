{-- Rule30 binds the loop-invariant let before the loop; Rule5 turns $b/title/.. into $b[title] --}
for $b in document("tests/test0/data/bib.xml")//book
let $all := document("tests/test0/data/bib.xml")//book
where $b/title/../@year > 1993
return <book older="{count($all[@year < $b/@year])}">{$b/title/text()}</book>
