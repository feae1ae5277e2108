{-- who reports to jdoe --}
$doc//emp[@mgr = "jdoe"]/name
