{-- sorting, by number --}
$doc//product/name sortby (xf:float(../price) descending)
