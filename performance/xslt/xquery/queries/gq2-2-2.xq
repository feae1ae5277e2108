{-- attribute predicate --}
$doc//product[@category = "tools"]/name
