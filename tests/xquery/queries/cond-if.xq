{-- if then else --}
for $e in document("tests/test0/data/jdoe.xml")//employee
return if ($e/dept = "Sales") then <seller>{data($e/@id)}</seller> else <other>{data($e/@id)}</other>
