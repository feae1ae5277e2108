{-- negative test --}
{-- Division by zero --}
1 div 0
