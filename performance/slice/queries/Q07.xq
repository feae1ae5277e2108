{-- salary sum and average --}
<pay sum="{sum($doc//salary)}" avg="{avg($doc//salary)}"/>
