{-- General and value comparisons --}
1 = 1, 2 < 1, "a" eq "a", (1, 2) = (2, 3), 3 >= 4
