{-- colleagues of jdoe --}
for $e in $doc//emp
where $e/dept = $doc//emp[@id = "jdoe"]/dept and $e/@id != "jdoe"
return $e/name
