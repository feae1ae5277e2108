{-- the last employee --}
$doc/emps/emp[last()]/name
