document("tests/test0/data/bib.xml")//book[@year > 1993]/title
