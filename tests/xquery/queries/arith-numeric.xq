{-- Integer and decimal arithmetic --}
1 + 2 * 3, 7 div 2, 7 mod 3, 2.5 * 2, -3 - 4
