{-- the departments --}
distinct-values($doc//dept)
