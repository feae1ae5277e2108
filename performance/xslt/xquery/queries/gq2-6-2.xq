{-- copies of subtrees --}
<catalogue>{$doc//product[@category = "garden"]}</catalogue>
