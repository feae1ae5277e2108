{-- some and every --}
<q>
  <some>{for $c in $doc//customer where some $l in $c//line satisfies $l/@qty > 3 return data($c/name)}</some>
  <every>{for $c in $doc//customer where every $l in $c//line satisfies $l/@qty < 3 return data($c/name)}</every>
</q>
