{-- Namespace declaration and prefixed constructors --}
declare namespace p="http://example.com/p"
<p:a><p:b>{count((1, 2, 3))}</p:b></p:a>
