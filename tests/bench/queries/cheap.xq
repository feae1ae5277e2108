data(document("tests/test0/data/bib.xml")//book[price < 50]/title)
