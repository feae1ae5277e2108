{-- Rule10 drops the sort key 1; Rule21 drops the sort under count --}
<r>{count(document("tests/test0/data/bib.xml")//book sortby (title))}{document("tests/test0/data/bib.xml")//title sortby (1, .)}</r>
