for $i in document("doc.xml")//item where $i/@price > 20 return $i/text()
