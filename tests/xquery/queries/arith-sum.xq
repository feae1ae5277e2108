{-- sum() and max() --}
<total>{sum((1.5, 2.25, 3))}</total>,
<latest>{max(document("tests/test0/data/bib.xml")//book/@year)}</latest>
