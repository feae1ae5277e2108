{-- The differences between two runs: the results.xml files $result1 (base run) and $result2 --}
declare namespace th="http://www.xqrl.com/testharness"
let $run1 := document($result1)/th:results,
    $run2 := document($result2)/th:results
return
<th:diffs th:rundate1="{data($run1/@th:rundate)}" th:rundate2="{data($run2/@th:rundate)}">
{ for $b in $run2/th:result
  let $a := $run1/th:result[@th:id = $b/@th:id]
  return
  <th:diff th:id="{data($b/@th:id)}"
    th:change="{if (empty($a)) then "new" else if ($a/th:status = $b/th:status) then "none" else "status"}">
    <th:title>{data($b/th:title)}</th:title>
    <th:status1>{data($a/th:status)}</th:status1>
    <th:status2>{data($b/th:status)}</th:status2>
    <th:cpu1>{data($a/th:cpu[@th:stage = "overall"])}</th:cpu1>
    <th:cpu2>{data($b/th:cpu[@th:stage = "overall"])}</th:cpu2>
    <th:errmsg>{data($b/th:errmsg)}</th:errmsg>
  </th:diff> }
{ for $a in $run1/th:result
  where empty($run2/th:result[@th:id = $a/@th:id])
  return
  <th:diff th:id="{data($a/@th:id)}" th:change="removed">
    <th:title>{data($a/th:title)}</th:title>
    <th:status1>{data($a/th:status)}</th:status1>
    <th:status2/>
    <th:cpu1>{data($a/th:cpu[@th:stage = "overall"])}</th:cpu1>
    <th:cpu2/>
    <th:errmsg/>
  </th:diff> }
</th:diffs>
