{-- Descendant steps --}
<lasts>{document("tests/test0/data/bib.xml")//author/last}</lasts>
