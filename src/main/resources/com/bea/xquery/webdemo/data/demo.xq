{-- Demo Query: the books of $bib after 1990 --}
<books>{
  for $b in $bib/bib/book
  where $b/@year > 1990
  return <book year="{data($b/@year)}">{$b/title/text()}</book>
}</books>
