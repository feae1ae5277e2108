{-- Attribute step and data() --}
data(document("tests/test0/data/bib.xml")/bib/book/@year)
