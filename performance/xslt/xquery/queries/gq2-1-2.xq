{-- descendants --}
$doc//name
