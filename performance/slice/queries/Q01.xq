{-- the record of jdoe --}
$doc/emps/emp[@id = "jdoe"]
