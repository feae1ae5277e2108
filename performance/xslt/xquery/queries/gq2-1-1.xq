{-- child steps --}
$doc/usage/region/customer/name
