for $i in document("doc.xml")//item where $i/@price > 10 return $i/text()
