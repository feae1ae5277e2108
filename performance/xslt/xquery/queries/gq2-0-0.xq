{-- the whole document --}
$doc
