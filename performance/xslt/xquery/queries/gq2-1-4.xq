{-- text nodes --}
$doc//product/name/text()
