{-- ids of those earning more than 50000 --}
data($doc//emp[salary > 50000]/@id)
