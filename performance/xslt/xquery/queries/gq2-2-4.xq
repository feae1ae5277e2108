{-- nested path in a predicate --}
$doc//customer[order/line/@sku = "p3"]/name
