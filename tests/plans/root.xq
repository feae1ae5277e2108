{-- Rule28 binds the document of .. and of the root to an indexed let; Rule21 and Rule22 drop unordered --}
<r>{count(unordered(document("tests/test0/data/bib.xml")//last/../..))}{unordered(document("tests/test0/data/bib.xml")//book[1]/(//title))}</r>
