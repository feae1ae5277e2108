count($doc//item[@price > 10])
