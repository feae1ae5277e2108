{-- The differences between run $testrunid1 (base) and run $testrunid2, from the file $difffile --}
declare namespace th="http://www.xqrl.com/testharness"
let $diffs := document($difffile)/th:diffs,
    $changed := $diffs/th:diff[not(@th:change = "none")]
return
<html>
<head><title>Run {$testrunid2} compared with run {$testrunid1}</title></head>
<body>
<p><a href="summary.html">Test run {$testrunid2}</a> | <a href="../{$testrunid1}/summary.html">Test run {$testrunid1}</a></p>
<h1>Run {$testrunid2} compared with run {$testrunid1}</h1>
<p>Run {$testrunid1} on {data($diffs/@th:rundate1)}, run {$testrunid2} on {data($diffs/@th:rundate2)}:
{count($changed)} of {count($diffs/th:diff)} tests differ.</p>
<table border="1">
<tr><th>Change</th><th>Tests</th></tr>
{ for $change in ("status", "new", "removed", "none")
  return <tr><td>{$change}</td><td>{count($diffs/th:diff[@th:change = $change])}</td></tr> }
</table>
<h2>Differences</h2>
{ if (empty($changed)) then <p>No test changed its status.</p>
  else
  <table border="1">
  <tr><th>Test</th><th>Title</th><th>Change</th><th>Status in {$testrunid1}</th><th>Status in {$testrunid2}</th><th>Message in {$testrunid2}</th></tr>
  { for $d in $changed
    return
    <tr bgcolor="{if ($d/th:status2 = "success") then "#ccffcc" else "#ffcccc"}">
      <td>{ if ($d/@th:change = "removed") then data($d/@th:id)
            else <a href="result/{data($d/@th:id)}.html">{data($d/@th:id)}</a> }</td>
      <td>{data($d/th:title)}</td>
      <td>{data($d/@th:change)}</td>
      <td>{data($d/th:status1)}</td>
      <td>{data($d/th:status2)}</td>
      <td>{data($d/th:errmsg)}</td>
    </tr> }
  </table> }
<h2>CPU times (ms)</h2>
<table border="1">
<tr><th>Test</th><th>{$testrunid1}</th><th>{$testrunid2}</th></tr>
{ for $d in $diffs/th:diff
  return <tr><td>{data($d/@th:id)}</td><td>{data($d/th:cpu1)}</td><td>{data($d/th:cpu2)}</td></tr> }
</table>
</body>
</html>
