{-- let without return --}
{-- Negative Test --}
let $b := 1
