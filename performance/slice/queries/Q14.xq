{-- the best paid --}
let $m := max($doc//salary)
return $doc//emp[salary = $m]/name
