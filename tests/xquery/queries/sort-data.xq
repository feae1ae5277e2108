{-- data() of a sorted path keeps the order of the sort --}
data(document("tests/test0/data/bib.xml")//title sortby (.))
