{-- grouping by category, with let --}
for $cat in distinct-values(data($doc//@category))
let $p := $doc//product[@category = $cat]
return <category name="{$cat}">{$p/name}</category>
