{-- names by salary --}
$doc//emp/name sortby (xf:integer(../salary))
