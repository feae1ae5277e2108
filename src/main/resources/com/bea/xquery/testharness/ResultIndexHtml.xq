{-- The index of the test runs: $available-runs holds their IDs --}
<html>
<head><title>Test runs</title></head>
<body>
<h1>Test runs</h1>
<ul>
{ for $run in $available-runs
  return <li><a href="{$run}/summary.html">{$run}</a></li>
  sortby(.) }
</ul>
</body>
</html>
