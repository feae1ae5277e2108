every $i in $doc//item[@price > 10] satisfies $i/@price > 1
