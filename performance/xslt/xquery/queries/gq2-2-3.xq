{-- value predicate --}
$doc//product[price > 10]/name
