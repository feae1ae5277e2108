{-- the manager of jdoe --}
$doc//emp[@id = $doc//emp[@id = "jdoe"]/@mgr]/name
