{-- The summary of one run: $resultsfile, $testrunid and the IDs of the runs it was compared with, $available-diffs --}
declare namespace th="http://www.xqrl.com/testharness"
let $results := document($resultsfile)/th:results,
    $tests := $results/th:result
return
<html>
<head><title>Test run {$testrunid}</title></head>
<body>
<p><a href="../index.html">All test runs</a></p>
<h1>Test run {$testrunid}</h1>
<p>Run on {data($results/@th:rundate)}: {count($tests)} tests,
total CPU time {sum($tests/th:cpu[@th:stage = "overall"])} ms.</p>
<table border="1">
<tr><th>Status</th><th>Tests</th></tr>
{ for $status in ("success", "failure", "error", "usererror", "disabled")
  return <tr><td>{$status}</td><td>{count($tests[th:status = $status])}</td></tr> }
</table>
{ if (empty($available-diffs)) then ()
  else <div><h2>Compared with</h2>
       <ul>{ for $run in $available-diffs
             return <li><a href="diffs-{$run}.html">{$run}</a></li> }</ul></div> }
<h2>Tests</h2>
<p>Tests that did not succeed come first.</p>
<table border="1">
<tr><th>Test</th><th>Title</th><th>Status</th><th>CPU (ms)</th><th>Compile (ms)</th><th>Execute (ms)</th><th>Message</th></tr>
{ for $t in $tests
  let $id := data($t/@th:id)
  return
  <tr bgcolor="{if ($t/th:status = "success") then "#ccffcc" else if ($t/th:status = "disabled") then "#dddddd" else "#ffcccc"}">
    <td><a href="result/{$id}.html">{$id}</a></td>
    <td>{data($t/th:title)}</td>
    <td>{data($t/th:status)}</td>
    <td>{data($t/th:cpu[@th:stage = "overall"])}</td>
    <td>{data($t/th:cpu[@th:stage = "compile"])}</td>
    <td>{data($t/th:cpu[@th:stage = "execute"])}</td>
    <td>{data($t/th:errmsg)}</td>
  </tr>
  sortby(td[3] = "success", td[3]) }
</table>
</body>
</html>
