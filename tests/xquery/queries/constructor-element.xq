{-- Element constructor with enclosed expressions --}
<a x="1">{<b/>, "t", 3}<c>{1 + 1}</c></a>
