{-- The page of one test result: $result, the escaped texts $inputquery, $expectedresult, $actualresult, and $runid --}
declare namespace th="http://www.xqrl.com/testharness"
let $id := data($result/@th:id)
return
<html>
<head><title>Test {$id} of run {$runid}</title></head>
<body>
<p><a href="../summary.html">Test run {$runid}</a></p>
<h1>Test {$id}</h1>
<table border="1">
<tr><th>Title</th><td>{data($result/th:title)}</td></tr>
<tr><th>Status</th><td>{data($result/th:status)}</td></tr>
<tr><th>CPU (ms)</th><td>{data($result/th:cpu[@th:stage = "overall"])}</td></tr>
<tr><th>Compile (ms)</th><td>{data($result/th:cpu[@th:stage = "compile"])}</td></tr>
<tr><th>Execute (ms)</th><td>{data($result/th:cpu[@th:stage = "execute"])}</td></tr>
<tr><th>Message</th><td>{data($result/th:errmsg)}</td></tr>
<tr><th>Detail</th><td>{data($result/th:detailmessage)}</td></tr>
<tr><th>Query file</th><td>{data($result/th:inputfile)}</td></tr>
<tr><th>Expected result file</th><td>{data($result/th:outputfile)}</td></tr>
</table>
{ if ($inputquery = "") then () else <div><h2>Query</h2><pre>{$inputquery}</pre></div> }
{ if ($expectedresult = "") then () else <div><h2>Expected result</h2><pre>{$expectedresult}</pre></div> }
{ if ($actualresult = "") then () else <div><h2>Actual result</h2><pre>{$actualresult}</pre></div> }
</body>
</html>
