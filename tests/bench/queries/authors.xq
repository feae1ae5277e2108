for $b in document("tests/test0/data/bib.xml")//book
return <book year="{$b/@year}" authors="{count($b/author)}"/>
