for $x in document("doc.xml")//item where $x/@price > 10 return $x/text()
