{-- all names --}
$doc//emp/name
