{-- The result elements of a results.xml: $resultsfile --}
declare namespace th="http://www.xqrl.com/testharness"
document($resultsfile)/th:results/th:result
