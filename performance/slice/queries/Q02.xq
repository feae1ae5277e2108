{-- his name --}
$doc/emps/emp[@id = "jdoe"]/name/text()
