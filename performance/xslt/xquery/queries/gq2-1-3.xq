{-- wildcards and attributes --}
data($doc/usage/*/@name)
