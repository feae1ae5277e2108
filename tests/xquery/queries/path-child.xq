{-- Child steps from the document root --}
document("tests/test0/data/bib.xml")/bib/book/title
