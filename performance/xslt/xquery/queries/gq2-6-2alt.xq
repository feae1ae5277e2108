{-- copies of subtrees, by FLWR --}
<catalogue>{for $p in $doc//product where $p/@category = "garden" return $p}</catalogue>
