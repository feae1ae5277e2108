{-- grouping by category --}
for $cat in distinct-values($doc//product/@category)
return <category name="{$cat}">{$doc//product[@category = $cat]/name}</category>
