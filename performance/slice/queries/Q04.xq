{-- how many employees --}
count($doc//emp)
