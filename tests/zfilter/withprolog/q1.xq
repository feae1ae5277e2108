$doc//item[@price > 10]
