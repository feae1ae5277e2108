{-- position within each parent --}
$doc//customer[2]/name
