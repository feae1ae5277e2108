/*
 * A recursive-descent parser that reads the query text through one cursor, m_pos, that every
 * method moves. Precedence comes from the call chain: or, and, comparison, range, additive,
 * multiplicative, unary and union, path, step, primary. Operators become FirstOrderExpression
 * nodes bound at once to operators in the context's OP namespace. Function calls are collected in
 * m_calls and bound only after the whole text is read, so a call may come before its definition.
 * m_scope is a stack of variables in scope, pushed and popped around FLWR, quantified, sortby and
 * predicate bodies; $$dot, $$position and $$last stand for the context item, position() and
 * last(). Call parseModule or parsePrologue once per parser; both check for trailing text, then
 * resolve calls.
 */
package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.operators.BaseOperator;
import com.bea.xquery.operators.ExternalFunction;
import com.bea.xquery.operators.Operator;
import com.bea.xquery.operators.Signature;
import com.bea.xquery.operators.UserDefinedFunction;
import com.bea.xquery.runtime.nodes.StepIterator;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The parser of the query language: a prolog (declare namespace, define function, define
 * external function, declare type ... for external variable, and in the built-in context the
 * define builtin function|operator declarations) and an expression, into Expression trees.
 * Declarations go into the context given; a variable that is not declared is external, and is
 * entered into the map of external variables (by name, with its $).
 */
public class QueryParser
{
  /**
   * Used for the xs prefix when the context declares none, and searched for xs: or unprefixed
   * function names in resolveCalls.
   */
  public static final String XS = "http://www.w3.org/2001/XMLSchema";
  /**
   * Searched last in resolveCalls, for unprefixed function names only.
   */
  public static final String BEA_XF = "urn:com-bea-xquery-functions";

  /**
   * externals is read first and filled by variable(), so every use of one undeclared name outside
   * function bodies shares a single Variable object.
   */
  public QueryParser(String text, Context context, Map externals)
  {
    m_text = text;
    m_context = context;
    m_externals = externals;
  }

  /**
   * A prolog and an expression.
   */
  public Expression parseModule() throws XQRLException
  {
    parseProlog();
    Expression e = parseExpr();
    // Anything left other than white space and comments is an error.
    expectEnd();
    // Resolution runs after the expression too, so prolog functions may call each other in any
    // order and the query may call any of them.
    resolveCalls();
    return e;
  }

  /**
   * A prolog alone (Connection.loadPrologue, the built-in context).
   */
  public void parsePrologue() throws XQRLException
  {
    parseProlog();
    expectEnd();
    resolveCalls();
  }

  //---------------------------------------------------------------------
  //    Prolog
  //---------------------------------------------------------------------
  private void parseProlog() throws XQRLException
  {
    // start is taken before the skipped white space so that, when no declaration follows, the
    // cursor goes back and the expression parser starts from there.
    while (true) {
      int start = skip();
      // acceptWords rewinds when only the first word matches, so a lone declare falls through to
      // the next test.
      if (acceptWords("declare", "namespace")) {
        String prefix = readNCName();
        expect("=");
        m_context.declareNamespace(prefix, readString());
      }
      else if (acceptWords("declare", "type")) {
        XQueryType t = parseType();
        expectWord("for");
        expectWord("external");
        expectWord("variable");
        expect("$");
        m_context.declareVariable("$" + readNCName(), t);
      }
      else if (peekWord("define") && !peekAfterWord("define", '/') && !peekAfterWord("define", '[')) {
        acceptWord("define");
        // A collation declaration is read and dropped: both strings are consumed and nothing is
        // declared.
        if (acceptWord("collation")) {
          readString();
          expectWord("implemented");
          expectWord("by");
          readString();
        }
        else parseFunction();
      }
      else {
        m_pos = start;
        return;
      }
      // The semicolon after a declaration is optional.
      accept(";");
    }
  }

  private void parseFunction() throws XQRLException
  {
    String location = null;
    // An optional word before function or operator says where the function lives: external,
    // internal or any other word (a built-in); with no word it is a user function with a body.
    if (!peekWord("function") && !peekWord("operator")) location = readNCName();
    // Either keyword is accepted for all kinds of function.
    if (!acceptWord("function")) expectWord("operator");
    String lexical = readQName();
    QNameToken name = functionName(lexical);
    expect("(");
    List types = new ArrayList(), params = new ArrayList();
    boolean variadic = false;
    while (!accept(")")) {
      if (types.size() > 0) expect(",");
      // A parameter with no type is item*, the same default used for the return type.
      XQueryType t = peek("$") ? XQueryType.starOf(XQueryType.ITEM) : parseType();
      types.add(t);
      // A type followed by ... makes the signature variadic and has no parameter variable, so a
      // variadic declaration has one type more than params.
      if (accept("...")) variadic = true;
      else {
        expect("$");
        params.add(new ParameterVariable(m_context, "$" + readNCName()));
      }
    }
    XQueryType returns = acceptWord("returns") ? parseType() : XQueryType.starOf(XQueryType.ITEM);
    Signature sig = new Signature((XQueryType[])types.toArray(new XQueryType[types.size()]), returns, variadic);
    // Comparing from the literal side keeps a null location on the else branches.
    if ("external".equals(location)) {
      expectWord("implemented");
      expectWord("by");
      String cls = readString();
      ExternalFunction f = new ExternalFunction(name);
      // An empty class string leaves the external function unbound.
      if (cls.length() > 0) bind(f, cls);
      f.setSignature(sig);
      m_context.declareFunction(f);
    }
    else if (location != null) parseBuiltin(name, sig, location.equals("internal"));
    else {
      // The function is declared before its body is parsed; the body is set once parsed.
      UserDefinedFunction f = new UserDefinedFunction(name, params, null);
      f.setSignature(sig);
      m_context.declareFunction(f);
      List scope = m_scope;
      // The body sees only its parameters: the outer scope is saved and restored after the closing
      // brace, and other names become external references.
      m_scope = new ArrayList(params);
      // While set, variable() does not record undeclared names in the externals map.
      m_inFunction = true;
      expect("{");
      f.setBody(parseExpr());
      expect("}");
      m_inFunction = false;
      m_scope = scope;
      // Kept so resolveCalls can run checkDefinition after all calls, including those in this
      // body, have operators.
      m_functions.add(f);
    }
  }

  private void bind(ExternalFunction f, String cls) throws XQRLException
  {
    try {
      f.bind(cls);
    } catch (ClassNotFoundException e) {
      // A missing class becomes user error 4503 with the function name and class name.
      throw new XQRLUserException(4503, f.getName(), cls);
    }
  }

  /**
   * The clauses of a built-in function or operator that MakeContextDecl prints.
   */
  private void parseBuiltin(QNameToken name, Signature sig, boolean internal) throws XQRLException
  {
    // Clauses may come in any order; a repeated clause overwrites the earlier string, except that
    // each for type adds one more operator type.
    String impl = null, op = null, typechecker = null, compilerComments = null, runtimeComments = null, idType = null;
    List opTypes = new ArrayList();
    while (true) {
      if (acceptWords("implemented", "by")) impl = readString();
      else if (acceptWords("implements", "operator")) {
        op = readString();
        if (acceptWords("for", "type")) opTypes.add(parseType());
      }
      else if (acceptWords("typechecking", "information")) typechecker = readString();
      else if (acceptWords("compiler", "comments")) compilerComments = readString();
      else if (acceptWords("runtime", "comments")) runtimeComments = readString();
      else if (acceptWords("id", "type")) idType = readString();
      else break;
    }
    BaseOperator b = new BaseOperator(name, sig, impl, internal);
    b.setOperator(op);
    b.setOperatorTypes(opTypes);
    b.setCompilerComments(compilerComments);
    b.setRuntimeComments(runtimeComments);
    // The id type is set only when its clause appeared.
    if (idType != null) b.setIdType(idType);
    try {
      b.setTypecheckingInformation(typechecker);
    } catch (Exception e) {
      // Any failure to set the typechecking string becomes user error 4504 with the string and the
      // function name.
      throw new XQRLUserException(4504, typechecker, name);
    }
    m_context.declareFunction(b);
  }

  /**
   * A sequence type: a type name or item, node, element, attribute, text, document, comment,
   * processing-instruction, empty; then ?, * or +.
   */
  private XQueryType parseType() throws XQRLException
  {
    String n = readQName();
    // A kind name may be written with or without empty parentheses, e.g. element or element().
    if (accept("(")) expect(")");
    XQueryType t = (XQueryType)KIND_TYPES.get(n);
    if (t == null) {
      // Names that are not kind names are schema types; an unprefixed name is in no namespace, and
      // xs: falls back to the XML Schema namespace.
      t = m_context.getTypeManager().findType(qname(n, true));
      if (t == null) throw error("unknown type " + n);
    }
    // Occurrence indicators: ? is t or empty, * is starOf(t), + is one t then starOf(t); e.g.
    // xs:integer+ gives sequenceOf(integer, starOf(integer)).
    if (accept("?")) return XQueryType.alternateOf(t, XQueryType.EMPTY);
    if (accept("*")) return XQueryType.starOf(t);
    if (accept("+")) return XQueryType.sequenceOf(t, XQueryType.starOf(t));
    return t;
  }

  //---------------------------------------------------------------------
  //    Expressions
  //---------------------------------------------------------------------
  private Expression parseExpr() throws XQRLException
  {
    Expression e = parseExprSingle();
    // A single expression is returned as is, not wrapped in a one-argument concatenate.
    if (!peek(",")) return e;
    List l = new ArrayList();
    l.add(e);
    while (accept(",")) l.add(parseExprSingle());
    // All items of a comma list go into one concatenate call, e.g. 1, 2, 3 gives concatenate(1, 2,
    // 3) rather than nested pairs.
    return call(CompilerConstants.OP, "concatenate", l, ",");
  }

  private Expression parseExprSingle() throws XQRLException
  {
    return parseExprSingle(true);
  }

  /**
   * sortby applies to the whole of a FLWR expression: its return clause is parsed without.
   */
  private Expression parseExprSingle(boolean sortable) throws XQRLException
  {
    Expression e;
    // The keywords count only when followed by $ or (, so for, let, some, every and if can still
    // be element names in a path.
    if (peekAfterWord("for", '$') || peekAfterWord("let", '$')) e = parseFLWR();
    else if (peekAfterWord("some", '$') || peekAfterWord("every", '$')) e = parseQuantified();
    else if (peekAfterWord("if", '(')) {
      acceptWord("if");
      expect("(");
      Expression c = parseExpr();
      expect(")");
      expectWord("then");
      Expression t = parseExprSingle();
      expectWord("else");
      e = new IfExpression(m_context, c, t, parseExprSingle());
    }
    else e = parseOr();
    while (sortable && acceptWord("sortby")) e = parseSortBy(e);
    return e;
  }

  private Expression parseFLWR() throws XQRLException
  {
    // vars and counters stay the same length: counters holds the at variable or null for each
    // variable.
    List vars = new ArrayList(), counters = new ArrayList();
    // The scope size is recorded so all clause variables, and their at variables, are popped after
    // the return expression.
    int scope = m_scope.size();
    while (true) {
      boolean isFor;
      if (acceptWord("for")) isFor = true;
      else if (acceptWord("let")) isFor = false;
      else break;
      do {
        expect("$");
        String name = "$" + readNCName();
        Variable at = null;
        if (isFor && acceptWord("at")) {
          expect("$");
          // The at variable is a plain Variable of kind FOR, pushed just after its for variable,
          // so later clauses, where and return can use it.
          at = new Variable(m_context, "$" + readNCName(), Variable.FOR);
        }
        if (isFor) expectWord("in");
        else expect(":=");
        // The sequence is parsed before v is pushed, so in for $x in $x the second $x refers to an
        // outer binding.
        ForLetVariable v = new ForLetVariable(m_context, name, parseExprSingle(), isFor ? Variable.FOR : Variable.LET);
        vars.add(v);
        counters.add(at);
        m_scope.add(v);
        if (at != null) m_scope.add(at);
      } while (accept(","));
    }
    Expression where = acceptWord("where") ? parseExpr() : null;
    expectWord("return");
    // The return is parsed without sortby so that a following sortby is taken by the caller's loop
    // and sorts the whole FLWR result.
    Expression ret = parseExprSingle(false);
    popScope(scope);
    return new FLWRExpression(m_context, vars, counters, where, ret);
  }

  private Expression parseQuantified() throws XQRLException
  {
    boolean every = acceptWord("every");
    if (!every) expectWord("some");
    List vars = new ArrayList();
    int scope = m_scope.size();
    do {
      expect("$");
      String name = "$" + readNCName();
      expectWord("in");
      ForLetVariable v = new ForLetVariable(m_context, name, parseExprSingle(), Variable.FOR);
      vars.add(v);
      m_scope.add(v);
    } while (accept(","));
    expectWord("satisfies");
    Expression cond = parseExprSingle();
    popScope(scope);
    return new QuantifiedExpression(m_context, vars, cond, every);
  }

  private Expression parseSortBy(Expression seq) throws XQRLException
  {
    // $$dot, bound to each item of seq, is in scope only while the keys are parsed, so . and
    // relative paths in a key refer to the item being sorted.
    ForLetVariable dot = new ForLetVariable(m_context, "$$dot", seq, Variable.FOR);
    m_scope.add(dot);
    List keys = new ArrayList(), orders = new ArrayList();
    expect("(");
    do {
      keys.add(parseExprSingle());
      // TRUE is ascending, the default, and FALSE descending; a following ascending is consumed
      // and changes nothing.
      orders.add(acceptWord("descending") ? Boolean.FALSE : Boolean.TRUE);
      acceptWord("ascending");
    } while (accept(","));
    expect(")");
    // Pops only the $$dot pushed above.
    popScope(m_scope.size() - 1);
    return new SortExpression(m_context, dot, keys, orders);
  }

  private Expression parseOr() throws XQRLException
  {
    Expression e = parseAnd();
    while (acceptWord("or")) e = call(CompilerConstants.OP, "or", list(e, parseAnd()), "or");
    return e;
  }

  private Expression parseAnd() throws XQRLException
  {
    Expression e = parseComparison();
    while (acceptWord("and")) e = call(CompilerConstants.OP, "and", list(e, parseComparison()), "and");
    return e;
  }

  private Expression parseComparison() throws XQRLException
  {
    Expression e = parseRange();
    // The table is scanned in order, so !=, <=, >=, << and >> are tried before = < >, and isnot
    // before is. Comparisons do not chain: after one the method returns, leaving any second
    // operator unread for the caller.
    for (int i = 0; i < COMPARISONS.length; i += 2) {
      String s = COMPARISONS[i];
      // Word operators go through acceptWord so that, e.g., eq does not match the start of a name
      // such as equal.
      if (Character.isLetter(s.charAt(0)) ? acceptWord(s) : accept(s))
        return call(CompilerConstants.OP, COMPARISONS[i + 1], list(e, parseRange()), s);
    }
    return e;
  }

  private Expression parseRange() throws XQRLException
  {
    Expression e = parseAdditive();
    // Ranges do not chain: one to at most.
    if (acceptWord("to")) return call(CompilerConstants.OP, "to", list(e, parseAdditive()), "to");
    return e;
  }

  private Expression parseAdditive() throws XQRLException
  {
    Expression e = parseMultiplicative();
    // Left-associative: 5 - 2 - 1 parses as numeric-subtract(numeric-subtract(5, 2), 1).
    while (true) {
      if (accept("+")) e = call(CompilerConstants.OP, "numeric-add", list(e, parseMultiplicative()), "+");
      else if (accept("-")) e = call(CompilerConstants.OP, "numeric-subtract", list(e, parseMultiplicative()), "-");
      else return e;
    }
  }

  private Expression parseMultiplicative() throws XQRLException
  {
    Expression e = parseUnary();
    while (true) {
      if (accept("*")) e = call(CompilerConstants.OP, "numeric-multiply", list(e, parseUnary()), "*");
      else if (acceptWord("div")) e = call(CompilerConstants.OP, "numeric-divide", list(e, parseUnary()), "div");
      else if (acceptWord("idiv")) e = call(CompilerConstants.OP, "numeric-integer-divide", list(e, parseUnary()), "idiv");
      else if (acceptWord("mod")) e = call(CompilerConstants.OP, "numeric-mod", list(e, parseUnary()), "mod");
      else return e;
    }
  }

  private Expression parseUnary() throws XQRLException
  {
    // list(x, null) ends in null, which call() drops, giving a one-argument call; --x recurses
    // into two unary minus calls.
    if (accept("-")) return call(CompilerConstants.OP, "numeric-unary-minus", list(parseUnary(), null), "-");
    // Unary plus leaves no node.
    if (accept("+")) return parseUnary();
    Expression e = parsePath();
    while (accept("|") || acceptWord("union")) e = call(CompilerConstants.OP, "union", list(e, parsePath()), "|");
    return e;
  }

  private Expression parsePath() throws XQRLException
  {
    Expression e;
    // A leading // takes the root of the context item's tree as input to the first step, searched
    // as descendants.
    if (accept("//")) e = parseStep(call(CompilerConstants.OP, "root", list(contextItem(), null), null), true);
    else if (accept("/")) {
      e = call(CompilerConstants.OP, "root", list(contextItem(), null), null);
      // A lone / is the root itself when no step follows, e.g. / or / = $x.
      if (!startsStep()) return e;
      e = parseStep(e, false);
    }
    else e = parseStep(null, false);
    while (true) {
      if (accept("//")) e = parseStep(e, true);
      else if (accept("/")) e = parseStep(e, false);
      else return e;
    }
  }

  private boolean startsStep()
  {
    skip();
    if (m_pos >= m_text.length()) return false;
    char c = m_text.charAt(m_pos);
    // The characters that can start a step after a leading /.
    return c == '@' || c == '*' || c == '.' || c == '$' || c == '(' || isNameStart(c);
  }

  /**
   * One step after / (input the left side) or // (descendant), or the first step of a relative
   * path (input null: the context item).
   */
  private Expression parseStep(Expression input, boolean descendant) throws XQRLException
  {
    // axis -1 means no step yet, so the text is a primary; test ELEMENT is the default for a name
    // test.
    int axis = -1, test = StepIterator.ELEMENT;
    String uri = "", local = null, prefix = null;
    boolean anyURI = false, dotdot = false;
    skip();
    int start = m_pos;
    // .. selects the parent node of any kind; it is turned into a parent call below.
    if (accept("..")) {
      dotdot = true;
      axis = StepIterator.PARENT;
      test = StepIterator.NODE;
    }
    else if (accept("@")) axis = StepIterator.ATTRIBUTE;
    else if (isNameStart(peekChar())) {
      String n = readNCName();
      if (peek("::")) {
        accept("::");
        Integer a = (Integer)AXES.get(n);
        if (a == null) throw error("unknown axis " + n);
        axis = a.intValue();
      }
      else m_pos = start;
    }
    // With no explicit axis, * or a name is a child step unless the name is followed by ( and is
    // not a kind test, which leaves a function call for parsePrimary; e.g. text() is a step,
    // count(x) a call.
    if (axis == -1 && (peek("*") || isNameStart(peekChar()))) {
      int s = m_pos;
      String n = peek("*") ? null : readQName();
      // A keyword such as return or where followed by something that cannot continue a path is not
      // taken as a step name, so the error points at the keyword.
      if (n != null && KEYWORDS.contains(n) && followsKeyword()) {
        m_pos = s;
        throw error("expected an expression");
      }
      if (n == null || KIND_TESTS.get(n) != null || !peek("(")) {
        m_pos = s;
        axis = StepIterator.CHILD;
      }
      else m_pos = s;
    }
    if (axis != -1 && !dotdot) {
      skip();
      if (accept("*")) {
        anyURI = true;
        // *:local reads the local name; the colon must follow * directly, and :: is not taken as
        // that colon.
        if (peekRaw(":") && !peekRaw("::")) {
          m_pos++;
          local = readNCName();
        }
      }
      else {
        String n = readQName();
        Integer kind = (Integer)KIND_TESTS.get(n);
        // A kind name is a kind test only with (): text() tests text nodes, while text alone is an
        // element named text.
        if (kind != null && peek("(")) {
          expect("(");
          expect(")");
          test = kind.intValue();
        }
        else if (n.endsWith(":") || peekRaw(":*")) {
          // For prefix:* the colon is skipped, * is required and the prefix must be declared.
          if (!n.endsWith(":")) m_pos += 1;
          else n = n.substring(0, n.length() - 1);
          expect("*");
          uri = namespace(n);
          prefix = n;
        }
        else {
          // A prefixed name resolves through the prolog namespaces; an unprefixed one is in no
          // namespace, so uri is the empty string for both elements and attributes.
          QNameToken q = qname(n, axis != StepIterator.ATTRIBUTE);
          uri = q.getURI() == null ? "" : q.getURI().getValue();
          local = n.substring(n.indexOf(':') + 1);
          if (n.indexOf(':') > 0) prefix = n.substring(0, n.indexOf(':'));
        }
      }
      // An attribute step still on the default test tests attributes, so @x matches attributes
      // named x while @text() keeps the text test.
      if (axis == StepIterator.ATTRIBUTE && test == StepIterator.ELEMENT) test = StepIterator.ATTRIBUTE_TEST;
    }
    Expression primary = null;
    // A step with no left side, or a leading ., starts from the context item; a primary with no
    // left side keeps input null.
    Expression in = input == null && (axis != -1 || peek(".")) ? contextItem() : input;
    if (axis == -1) {
      // // before something other than a step, e.g. a//(b | c), first goes through
      // descendant-or-self::node().
      if (descendant) in = new StepExpression(m_context, in, StepIterator.DESCENDANT_OR_SELF, StepIterator.NODE, "", null, false);
      // . yields its input unchanged.
      if (accept(".")) primary = in;
      else if (input == null) primary = parsePrimary();
      else {
        // in/e for an e that is not a step: e and its predicates for each node of in as the
        // context item, the nodes in document order without repeats
        ForLetVariable dot = new ForLetVariable(m_context, "$$dot", in, Variable.FOR);
        // $$dot is in scope only while the primary and its predicates are parsed.
        m_scope.add(dot);
        Expression p = predicates(null, parsePrimary());
        popScope(m_scope.size() - 1);
        return call(CompilerConstants.OP, "distinct-sorted", list(new FLWRExpression(m_context, list(dot), list(null), null, p)), null);
      }
    }
    else if (descendant) {
      // //x with no predicate becomes one descendant step; with a predicate it stays
      // descendant-or-self::node() then child::x, so //x[1] counts positions among each parent's
      // children.
      if (axis == StepIterator.CHILD && !peek("[")) axis = StepIterator.DESCENDANT;
      else in = new StepExpression(m_context, in, StepIterator.DESCENDANT_OR_SELF, StepIterator.NODE, "", null, false);
    }
    if (axis == StepIterator.PARENT && (!dotdot || peek("["))) {
      // parent::test and ..[p] are the parent, then self::test
      in = call(CompilerConstants.OP, "parent", list(in, null), null);
      axis = StepIterator.SELF;
    }
    // A plain .. with no predicates is just the parent call, with no step.
    if (axis == StepIterator.PARENT) primary = call(CompilerConstants.OP, "parent", list(in, null), null);
    // A step is built only when no primary was chosen; predicates then attach to the step, or to a
    // FILTER step made around the primary.
    StepExpression step = primary != null ? null : new StepExpression(m_context, in, axis, test, uri, local, anyURI);
    if (step != null) step.setPrefix(prefix);
    return predicates(step, primary);
  }

  /**
   * The predicates that follow a step, or an expression that is not one (step null).
   */
  private Expression predicates(StepExpression step, Expression primary) throws XQRLException
  {
    while (accept("[")) {
      // The first [ after a non-step wraps it in a FILTER step over node(); later predicates
      // attach to the same step.
      if (step == null) step = new StepExpression(m_context, primary, StepIterator.FILTER, StepIterator.NODE, "", null, false);
      // Each predicate gets fresh $$dot, $$position and $$last, so ., position() and last() inside
      // it refer to the innermost predicate; dot has no sequence because the step supplies the
      // items.
      ForLetVariable dot = new ForLetVariable(m_context, "$$dot", null, Variable.FOR);
      Variable pos = new Variable(m_context, "$$position", Variable.FOR), last = new Variable(m_context, "$$last", Variable.FOR);
      int scope = m_scope.size();
      m_scope.add(dot);
      m_scope.add(pos);
      m_scope.add(last);
      Expression p = parseExpr();
      popScope(scope);
      expect("]");
      step.addPredicate(dot, pos, last, p);
    }
    return step == null ? primary : step;
  }

  /**
   * Whether what follows a keyword-like name makes it the keyword: not a path or an operator.
   */
  private boolean followsKeyword()
  {
    int p = m_pos;
    // A keyword must be followed by white space, so return/x is a path.
    if (!skipSpace()) return false;
    // A keyword then the end of the text is not treated as a keyword either.
    boolean r = m_pos < m_text.length() && "/[,)]};|=<>!+-*:@".indexOf(m_text.charAt(m_pos)) < 0;
    // The cursor is restored: this only looks ahead.
    m_pos = p;
    return r;
  }

  private Expression contextItem()
  {
    // The innermost $$dot wins; with none in scope the context item becomes the external variable
    // $$dot through variable().
    for (int i = m_scope.size() - 1; i >= 0; i--) {
      Variable v = (Variable)m_scope.get(i);
      if (v.getName().equals("$$dot")) return v;
    }
    return variable("$$dot");
  }

  private Expression parsePrimary() throws XQRLException
  {
    skip();
    char c = peekChar();
    if (c == '$') {
      m_pos++;
      // After $$ the name is read and dropped, so any $$name yields the innermost context item.
      if (peekRaw("$")) {
        m_pos++;
        readNCName();
        return contextItem();
      }
      return variable("$" + readNCName());
    }
    if (c == '"' || c == '\'') return new ConstantExpression(m_context, TokenFactory.createString(readString()));
    // A . followed by a digit begins a number, such as .5, not the context item.
    if (Character.isDigit(c) || c == '.' && m_pos + 1 < m_text.length() && Character.isDigit(m_text.charAt(m_pos + 1)))
      return parseNumber();
    if (c == '(') {
      m_pos++;
      // () is the empty sequence: a constant with a null token.
      if (accept(")")) return new ConstantExpression(m_context, null);
      Expression e = parseExpr();
      expect(")");
      return e;
    }
    // < directly followed by a name start begins an element constructor.
    if (c == '<' && m_pos + 1 < m_text.length() && isNameStart(m_text.charAt(m_pos + 1))) {
      m_pos++;
      return parseElement();
    }
    if (isNameStart(c)) {
      int start = m_pos;
      String n = readQName();
      // A name without ( is not a primary here, so the text falls through to the error.
      if (accept("(")) return parseCall(n, start);
    }
    throw error("expected an expression");
  }

  private Expression parseNumber()
  {
    int start = m_pos;
    while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos))) m_pos++;
    boolean dec = false, dbl = false;
    // A single . starts the fraction; .. is left unread.
    if (peekRaw(".") && !peekRaw("..")) {
      dec = true;
      m_pos++;
      while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos))) m_pos++;
    }
    if (peekRaw("e") || peekRaw("E")) {
      dbl = true;
      m_pos++;
      if (peekRaw("+") || peekRaw("-")) m_pos++;
      while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos))) m_pos++;
    }
    String s = m_text.substring(start, m_pos);
    // An exponent gives a double, a fraction without one a decimal, digits alone an integer: 1e2
    // is a double, 1.5 a decimal, 15 an integer.
    Token t = dbl ? TokenFactory.createDouble(Double.parseDouble(s)) :
              dec ? TokenFactory.createDecimal(new BigDecimal(s)) : TokenFactory.createInteger(Long.parseLong(s));
    return new ConstantExpression(m_context, t);
  }

  private Expression parseCall(String lexical, int start) throws XQRLException
  {
    List args = new ArrayList();
    while (!accept(")")) {
      if (args.size() > 0) expect(",");
      args.add(parseExprSingle());
    }
    // position() and last() with no arguments become the innermost predicate's $$position or
    // $$last; outside a predicate the error points at the call's start.
    if ((lexical.equals("position") || lexical.equals("last")) && args.size() == 0) {
      for (int i = m_scope.size() - 1; i >= 0; i--) {
        Variable v = (Variable)m_scope.get(i);
        if (v.getName().equals("$$" + lexical)) return v;
      }
      m_pos = start;
      throw error(lexical + "() outside a predicate");
    }
    // true() and false() with no arguments fold to boolean constants; with arguments they stay
    // ordinary calls.
    if (lexical.equals("true") || lexical.equals("false")) {
      if (args.size() == 0) return new ConstantExpression(m_context, TokenFactory.createBoolean(lexical.equals("true")));
    }
    // The operator stays null until resolveCalls; the prefix is resolved now, so an undeclared
    // prefix fails here.
    FirstOrderExpression e = new FirstOrderExpression(m_context, null, args);
    int colon = lexical.indexOf(':');
    if (colon > 0) e.setPrefix(lexical.substring(0, colon));
    // Each entry is the call expression, its resolved name and its start position for error
    // messages.
    m_calls.add(new Object[] {e, functionName(lexical), new Integer(start)});
    return e;
  }

  /**
   * Finds the functions of the calls once all are declared: by their name, then an unprefixed
   * or xs: name among the xf: functions, then an unprefixed one among the bea-xf: functions.
   */
  private void resolveCalls() throws XQRLException
  {
    for (int i = 0; i < m_calls.size(); i++) {
      Object[] c = (Object[])m_calls.get(i);
      FirstOrderExpression e = (FirstOrderExpression)c[0];
      QNameToken q = (QNameToken)c[1];
      String uri = q.getURI() == null ? "" : q.getURI().getValue(), local = q.getName().getValue();
      Operator op = m_context.getFunction(q);
      // An unprefixed or xs: name falls back to the XF namespace, e.g. string(x) or xs:string(x)
      // finds the XF function string.
      if (op == null && (uri.length() == 0 || uri.equals(XS)))
        op = m_context.getFunction(TokenFactory.createQName(local, CompilerConstants.XF));
      if (op == null && uri.length() == 0) op = m_context.getFunction(TokenFactory.createQName(local, BEA_XF));
      // The cursor is moved to the call's start so the error below reports that position.
      m_pos = ((Integer)c[2]).intValue();
      // Internal built-ins cannot be called by name from a query.
      if (op == null || op instanceof BaseOperator && ((BaseOperator)op).isInternal())
        throw error("unknown function " + local + "()");
      // The argument count is checked only when the operator has a signature.
      if (op.getSignature() != null && !op.getSignature().accepts(e.getArguments().size()))
        throw error("wrong number of arguments for " + local + "()");
      e.setOperator(op);
    }
    // Both lists are emptied so a later resolution does not handle the same calls again.
    m_calls.clear();
    // checkDefinition runs only after every call, including those inside function bodies, has its
    // operator.
    for (int i = 0; i < m_functions.size(); i++) ((Operator)m_functions.get(i)).checkDefinition();
    m_functions.clear();
  }

  private Expression call(String uri, String local, List args, String symbol) throws XQRLException
  {
    // A trailing null marks a one-argument operator, e.g. unary minus, root or parent.
    if (args.get(args.size() - 1) == null) args.remove(args.size() - 1);
    Operator op = m_context.getFunction(TokenFactory.createQName(local, uri));
    // Operators are looked up at once, unlike function calls, so they must already be in the
    // context.
    if (op == null) throw error("no operator " + local);
    FirstOrderExpression e = new FirstOrderExpression(m_context, op, args);
    // The symbol is kept for printing; root, parent and similar calls have none.
    e.setInfix(symbol);
    return e;
  }

  private Expression variable(String name)
  {
    // The innermost binding wins, so a nested variable hides an outer one of the same name.
    for (int i = m_scope.size() - 1; i >= 0; i--) {
      Variable v = (Variable)m_scope.get(i);
      if (v.getName().equals(name)) return v;
    }
    Variable v = (Variable)m_externals.get(name);
    if (v == null) {
      v = new Variable(m_context, name, Variable.EXTERNAL);
      // A declare type ... for external variable declaration, if any, gives the external variable
      // its type.
      Object t = m_context.getVariable(name);
      if (t instanceof XQueryType) v.setVariableType((XQueryType)t);
      // Inside a function body the new variable is not recorded, so later uses outside the body do
      // not share it.
      if (!m_inFunction) m_externals.put(name, v);
    }
    return v;
  }

  //---------------------------------------------------------------------
  //    Direct element constructors
  //---------------------------------------------------------------------
  private Expression parseElement() throws XQRLException
  {
    String lexical = readQName();
    Map declared = HashFactory.createMap();
    List attrNames = new ArrayList(), attrValues = new ArrayList(), namespaces = new ArrayList();
    while (true) {
      // skipSpace, not skip, so comments are not allowed inside a tag, and white space must
      // separate the name from each attribute.
      boolean space = skipSpace();
      if (peekRaw("/>") || peekRaw(">")) break;
      if (!space) throw error("expected an attribute or >");
      String an = readQName();
      skipSpace();
      expectRaw("=");
      skipSpace();
      char q = peekChar();
      if (q != '"' && q != '\'') throw error("expected a quoted attribute value");
      m_pos++;
      // xmlns and xmlns:p are not attributes: they bind prefixes for this element and add
      // NAMESPACE tokens.
      if (an.equals("xmlns") || an.startsWith("xmlns:")) {
        String prefix = an.equals("xmlns") ? "" : an.substring(6);
        // The namespace value is read as plain text with references, with no enclosed expressions;
        // m_pos++ then skips the closing quote.
        String uri = readText(q);
        m_pos++;
        declared.put(prefix, uri);
        namespaces.add(TokenFactory.createNamespace(TokenFactory.createQName(prefix, uri)));
      }
      else {
        attrNames.add(an);
        // Other attribute values are parsed as content up to the quote, so they may hold {expr}.
        attrValues.add(parseContent(String.valueOf(q)));
        m_pos++;
      }
    }
    // The map is pushed before names are resolved, so xmlns on this element applies to its own
    // name, its attributes and nested elements until the pop after the end tag.
    m_constructorScopes.add(declared);
    QNameToken name = constructorName(lexical, true, namespaces);
    List attrs = new ArrayList();
    // Attribute names are resolved after the whole tag is read, so an xmlns after an attribute
    // still applies to it.
    for (int i = 0; i < attrNames.size(); i++) {
      String an = (String)attrNames.get(i);
      attrs.add(new AttributeExpression(m_context, constructorName(an, false, namespaces), an, (List)attrValues.get(i)));
    }
    List content;
    if (peekRaw("/>")) {
      m_pos += 2;
      content = new ArrayList();
    }
    else {
      m_pos++;
      content = parseContent("</");
      m_pos += 2;
      String end = readQName();
      // The end tag must match the start tag exactly as written, prefix included.
      if (!end.equals(lexical)) throw error("end tag </" + end + "> does not match <" + lexical + ">");
      skipSpace();
      expectRaw(">");
      // <a></a> gets one empty text constant while <a/> keeps an empty content list.
      if (content.isEmpty()) content.add(new ConstantExpression(m_context, TokenFactory.createText(TokenFactory.createPCData(""))));
    }
    m_constructorScopes.remove(m_constructorScopes.size() - 1);
    ElementExpression e = new ElementExpression(m_context, name, namespaces, attrs, content);
    if (lexical.indexOf(':') > 0) e.setPrefix(lexical.substring(0, lexical.indexOf(':')));
    return e;
  }

  /**
   * Element content (up to end, "</") or an attribute value (up to its quote): text, enclosed
   * expressions and, in content, elements. Text of white space only between two other parts of
   * element content is left out.
   */
  private List parseContent(String end) throws XQRLException
  {
    List parts = new ArrayList();
    // Any end other than "</" means an attribute value: no nested elements, and white-space text
    // is kept.
    boolean attr = !end.equals("</");
    StringBuffer sb = new StringBuffer();
    while (true) {
      if (m_pos >= m_text.length()) throw error("unterminated constructor");
      if (peekRaw(end)) break;
      char c = m_text.charAt(m_pos);
      // A doubled brace is one literal brace; c holds that brace.
      if (peekRaw("{{") || peekRaw("}}")) {
        sb.append(c);
        m_pos += 2;
      }
      else if (c == '{' && !peekRaw("{--")) {
        m_pos++;
        // Pending text is flushed first so parts keep source order.
        addText(parts, sb, attr, false);
        parts.add(parseExpr());
        expect("}");
      }
      else if (c == '{') {
        int e = m_text.indexOf("--}", m_pos);
        if (e < 0) throw error("unterminated comment");
        m_pos = e + 3;
      }
      else if (peekRaw("<![CDATA[")) {
        int e = m_text.indexOf("]]>", m_pos);
        if (e < 0) throw error("unterminated CDATA section");
        // CDATA text becomes its own part, kept even when it is only white space.
        addText(parts, sb, attr, false);
        sb.append(m_text.substring(m_pos + 9, e));
        m_pos = e + 3;
        addText(parts, sb, attr, true);
      }
      else if (peekRaw("<!--")) {
        int e = m_text.indexOf("-->", m_pos);
        if (e < 0) throw error("unterminated comment");
        m_pos = e + 3;
      }
      else if (c == '<' && !attr) {
        m_pos++;
        addText(parts, sb, attr, false);
        parts.add(parseElement());
      }
      else if (c == '&') sb.append(readReference());
      else {
        sb.append(c);
        m_pos++;
      }
    }
    addText(parts, sb, attr, false);
    return parts;
  }

  private void addText(List parts, StringBuffer sb, boolean attr, boolean keepSpace) throws XQRLException
  {
    String s = sb.toString();
    sb.setLength(0);
    // Empty text is dropped; in element content white-space-only text is dropped unless from
    // CDATA, e.g. <a> {1} </a> has the single part 1.
    if (s.length() == 0 || !attr && !keepSpace && s.trim().length() == 0) return;
    parts.add(new ConstantExpression(m_context, attr ? TokenFactory.createString(s)
                                                     : TokenFactory.createText(TokenFactory.createPCData(s))));
  }

  /**
   * The name of a constructed element or attribute; a prefix declared in the prolog gets a
   * NAMESPACE token on the outermost element using it.
   */
  private QNameToken constructorName(String lexical, boolean element, List namespaces) throws XQRLException
  {
    int colon = lexical.indexOf(':');
    String prefix = colon > 0 ? lexical.substring(0, colon) : "";
    String local = lexical.substring(colon + 1);
    // An unprefixed attribute is in no namespace; an unprefixed element takes a default xmlns from
    // the constructor scopes, or none.
    if (colon < 0 && !element) return TokenFactory.createQName(local, (String)null);
    // The innermost constructor binding of the prefix wins.
    for (int i = m_constructorScopes.size() - 1; i >= 0; i--) {
      String uri = (String)((Map)m_constructorScopes.get(i)).get(prefix);
      if (uri != null) return TokenFactory.createQName(local, uri);
    }
    if (colon < 0) return TokenFactory.createQName(local, (String)null);
    // A prefix bound by no enclosing constructor comes from the prolog and is then bound in the
    // current element's scope with one NAMESPACE token, so nested elements using it find it there
    // and add no token.
    String uri = namespace(prefix);
    ((Map)m_constructorScopes.get(m_constructorScopes.size() - 1)).put(prefix, uri);
    namespaces.add(TokenFactory.createNamespace(TokenFactory.createQName(prefix, uri)));
    return TokenFactory.createQName(local, uri);
  }

  //---------------------------------------------------------------------
  //    Names
  //---------------------------------------------------------------------
  private String namespace(String prefix) throws XQRLException
  {
    String uri = m_context.getNamespaceURI(prefix);
    // An undeclared prefix is a user error at the current position.
    if (uri == null) throw error("undeclared namespace prefix " + prefix);
    return uri;
  }

  /**
   * A lexical QName: an unprefixed one is in no namespace.
   */
  private QNameToken qname(String lexical, boolean element) throws XQRLException
  {
    int colon = lexical.indexOf(':');
    if (colon < 0) return TokenFactory.createQName(lexical, (String)null);
    String prefix = lexical.substring(0, colon);
    // xs resolves to the XML Schema namespace when the context does not declare it; other prefixes
    // must be declared.
    return TokenFactory.createQName(lexical.substring(colon + 1), prefix.equals("xs") && m_context.getNamespaceURI("xs") == null ? XS : namespace(prefix));
  }

  private QNameToken functionName(String lexical) throws XQRLException
  {
    return qname(lexical, false);
  }

  //---------------------------------------------------------------------
  //    Characters
  //---------------------------------------------------------------------
  /**
   * Skips white space and comments; returns the position before them.
   */
  private int skip()
  {
    int start = m_pos;
    while (m_pos < m_text.length()) {
      char c = m_text.charAt(m_pos);
      if (Character.isWhitespace(c)) m_pos++;
      else if (m_text.startsWith("{--", m_pos) || m_text.startsWith("(:", m_pos)) {
        // The comment ends at the first closer, so comments do not nest; an unterminated one runs
        // to the end of the text.
        int e = m_text.indexOf(c == '{' ? "--}" : ":)", m_pos + 2);
        m_pos = e < 0 ? m_text.length() : e + (c == '{' ? 3 : 2);
      }
      else break;
    }
    // parseProlog uses the returned start to rewind past white space.
    return start;
  }

  private boolean skipSpace()
  {
    // Only white space, not comments; returns whether any was skipped.
    int start = m_pos;
    while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos))) m_pos++;
    return m_pos > start;
  }

  private char peekChar()
  {
    // '\0' at the end is neither a name start nor a digit, so tests on it fail there.
    return m_pos < m_text.length() ? m_text.charAt(m_pos) : '\0';
  }

  private boolean peekRaw(String s)
  {
    return m_text.startsWith(s, m_pos);
  }

  private boolean peek(String s)
  {
    skip();
    return m_text.startsWith(s, m_pos);
  }

  private boolean accept(String s)
  {
    if (!peek(s)) return false;
    // a "/" is not the start of "//", nor "<" of "<=", "<<", ..., nor "." of ".." or ".5"
    if (s.equals("/") && peekRaw("//")) return false;
    if ((s.equals("<") || s.equals(">")) && m_pos + 1 < m_text.length() && "=<>".indexOf(m_text.charAt(m_pos + 1)) >= 0) return false;
    if (s.equals(".") && (peekRaw("..") || m_pos + 1 < m_text.length() && Character.isDigit(m_text.charAt(m_pos + 1)))) return false;
    // Only reached when none of the longer tokens above is present.
    m_pos += s.length();
    return true;
  }

  private void expect(String s) throws XQRLException
  {
    if (!accept(s)) throw error("expected " + s);
  }

  private void expectRaw(String s) throws XQRLException
  {
    if (!peekRaw(s)) throw error("expected " + s);
    m_pos += s.length();
  }

  private boolean peekWord(String w)
  {
    skip();
    int e = m_pos + w.length();
    // The word must end at a non-name character, so peekWord("for") is false on format.
    return m_text.startsWith(w, m_pos) && (e >= m_text.length() || !isNameChar(m_text.charAt(e)));
  }

  /**
   * Whether the word w comes next, followed by the character c.
   */
  private boolean peekAfterWord(String w, char c)
  {
    if (!peekWord(w)) return false;
    // Looks past the word without moving the cursor.
    int p = m_pos + w.length();
    while (p < m_text.length() && Character.isWhitespace(m_text.charAt(p))) p++;
    return p < m_text.length() && m_text.charAt(p) == c;
  }

  private boolean acceptWord(String w)
  {
    if (!peekWord(w)) return false;
    m_pos += w.length();
    return true;
  }

  private boolean acceptWords(String w1, String w2)
  {
    int start = m_pos;
    // Rewinds when only the first word matches, so nothing is consumed.
    if (acceptWord(w1) && acceptWord(w2)) return true;
    m_pos = start;
    return false;
  }

  private void expectWord(String w) throws XQRLException
  {
    if (!acceptWord(w)) throw error("expected " + w);
  }

  private void expectEnd() throws XQRLException
  {
    skip();
    if (m_pos < m_text.length()) throw error("unexpected text");
  }

  private static boolean isNameStart(char c)
  {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isNameChar(char c)
  {
    // - and . are name characters, so x-1 is one name; subtraction needs a space, as in x - 1.
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
  }

  private String readNCName() throws XQRLException
  {
    skip();
    int start = m_pos;
    if (!isNameStart(peekChar())) throw error("expected a name");
    while (m_pos < m_text.length() && isNameChar(m_text.charAt(m_pos))) m_pos++;
    return m_text.substring(start, m_pos);
  }

  /**
   * prefix:local or local; "prefix:" when a * follows the colon.
   */
  private String readQName() throws XQRLException
  {
    String n = readNCName();
    // The colon is taken only when a name start follows it directly, so p:* and axis::name leave
    // it unread.
    if (peekRaw(":") && m_pos + 1 < m_text.length()) {
      char c = m_text.charAt(m_pos + 1);
      if (isNameStart(c)) {
        m_pos++;
        return n + ":" + readNCName();
      }
    }
    return n;
  }

  private String readString() throws XQRLException
  {
    skip();
    char q = peekChar();
    if (q != '"' && q != '\'') throw error("expected a string");
    m_pos++;
    StringBuffer sb = new StringBuffer();
    while (true) {
      if (m_pos >= m_text.length()) throw error("unterminated string");
      char c = m_text.charAt(m_pos);
      if (c == q) {
        // A doubled quote stands for one quote character.
        if (m_pos + 1 < m_text.length() && m_text.charAt(m_pos + 1) == q) {
          sb.append(q);
          m_pos += 2;
          continue;
        }
        m_pos++;
        return sb.toString();
      }
      // Entity and character references are replaced inside strings.
      if (c == '&') sb.append(readReference());
      else {
        sb.append(c);
        m_pos++;
      }
    }
  }

  /**
   * Text up to the quote q, with references replaced.
   */
  private String readText(char q) throws XQRLException
  {
    StringBuffer sb = new StringBuffer();
    while (m_pos < m_text.length() && m_text.charAt(m_pos) != q) {
      if (m_text.charAt(m_pos) == '&') sb.append(readReference());
      else sb.append(m_text.charAt(m_pos++));
    }
    // The closing quote is left for the caller to skip.
    if (m_pos >= m_text.length()) throw error("unterminated attribute value");
    return sb.toString();
  }

  private String readReference() throws XQRLException
  {
    int e = m_text.indexOf(';', m_pos);
    if (e < 0) throw error("bad reference");
    String r = m_text.substring(m_pos + 1, e);
    m_pos = e + 1;
    // &#xHH; is hexadecimal and &#NN; decimal; each becomes one char.
    if (r.startsWith("#x")) return String.valueOf((char)Integer.parseInt(r.substring(2), 16));
    if (r.startsWith("#")) return String.valueOf((char)Integer.parseInt(r.substring(1)));
    // Only lt, gt, amp, quot and apos are known entities.
    String s = (String)ENTITIES.get(r);
    if (s == null) throw error("unknown entity &" + r + ";");
    return s;
  }

  private XQRLException error(String message)
  {
    int line = 1, col = 1;
    for (int i = 0; i < m_pos && i < m_text.length(); i++) {
      if (m_text.charAt(i) == '\n') {
        line++;
        col = 1;
      }
      else col++;
    }
    // The message quotes up to 20 characters after the cursor, with newlines as spaces.
    String found = m_pos >= m_text.length() ? "the end of the query" :
      "\"" + m_text.substring(m_pos, Math.min(m_text.length(), m_pos + 20)).replace('\n', ' ') + "\"";
    return new XQRLUserException(4001, new Integer(line), new Integer(col), message + ", found " + found);
  }

  private void popScope(int size)
  {
    while (m_scope.size() > size) m_scope.remove(m_scope.size() - 1);
  }

  private static List list(Object a)
  {
    List l = new ArrayList();
    l.add(a);
    return l;
  }

  private static List list(Object a, Object b)
  {
    List l = new ArrayList();
    l.add(a);
    l.add(b);
    return l;
  }

  /**
   * Pairs of symbol and operator local name; longer symbols come before their prefixes, and isnot
   * before is.
   */
  private static final String[] COMPARISONS = {
    "!=", "general-not-equal", "<=", "general-less-than-or-equal", ">=", "general-greater-than-or-equal",
    "<<", "node-before", ">>", "node-after",
    "=", "general-equal", "<", "general-less-than", ">", "general-greater-than",
    "eq", "value-equal", "ne", "value-not-equal", "lt", "value-less-than", "le", "value-less-than-or-equal",
    "gt", "value-greater-than", "ge", "value-greater-than-or-equal", "isnot", "node-not-equal", "is", "node-equal"
  };

  /**
   * Names that parseStep refuses as step names when followed by white space and something that
   * cannot continue a path.
   */
  private static final java.util.Set KEYWORDS = new java.util.HashSet(java.util.Arrays.asList(new String[] {
    "return", "then", "else", "satisfies", "where", "in", "sortby", "let", "for"}));
  /**
   * Axis names allowed before ::.
   */
  private static final Map AXES = HashFactory.createSafeMap();
  /**
   * Kind tests for path steps; element and attribute are not here, so element() is not a kind test
   * in a step.
   */
  private static final Map KIND_TESTS = HashFactory.createSafeMap();
  /**
   * Kind names for sequence types in parseType.
   */
  private static final Map KIND_TYPES = HashFactory.createSafeMap();
  private static final Map ENTITIES = HashFactory.createSafeMap();
  static {
    AXES.put("child", new Integer(StepIterator.CHILD));
    AXES.put("descendant", new Integer(StepIterator.DESCENDANT));
    AXES.put("descendant-or-self", new Integer(StepIterator.DESCENDANT_OR_SELF));
    AXES.put("self", new Integer(StepIterator.SELF));
    AXES.put("attribute", new Integer(StepIterator.ATTRIBUTE));
    AXES.put("parent", new Integer(StepIterator.PARENT));
    KIND_TESTS.put("node", new Integer(StepIterator.NODE));
    KIND_TESTS.put("text", new Integer(StepIterator.TEXT));
    KIND_TESTS.put("comment", new Integer(StepIterator.COMMENT));
    KIND_TESTS.put("processing-instruction", new Integer(StepIterator.PI));
    KIND_TESTS.put("document-node", new Integer(StepIterator.DOCUMENT));
    KIND_TYPES.put("item", XQueryType.ITEM);
    KIND_TYPES.put("node", XQueryType.NODE);
    KIND_TYPES.put("element", XQueryType.ANYELEMENT);
    KIND_TYPES.put("attribute", XQueryType.ANYATTRIBUTE);
    KIND_TYPES.put("text", XQueryType.TEXT);
    KIND_TYPES.put("document", XQueryType.DOCUMENT);
    KIND_TYPES.put("empty", XQueryType.EMPTY);
    ENTITIES.put("lt", "<");
    ENTITIES.put("gt", ">");
    ENTITIES.put("amp", "&");
    ENTITIES.put("quot", "\"");
    ENTITIES.put("apos", "'");
  }

  private final String m_text;
  private final Context m_context;
  private final Map m_externals;
  /**
   * The single cursor into m_text shared by all methods; error() reports its position.
   */
  private int m_pos;
  /**
   * Variables in scope, innermost last; lookups scan from the end, and popScope cuts back to a
   * recorded size.
   */
  private List m_scope = new ArrayList();
  /**
   * Unresolved calls as arrays of expression, name and start position, emptied by resolveCalls.
   */
  private final List m_calls = new ArrayList();
  /**
   * User functions whose definitions resolveCalls checks.
   */
  private final List m_functions = new ArrayList();
  /**
   * One prefix-to-URI map per open element constructor, outermost first.
   */
  private final List m_constructorScopes = new ArrayList();
  /**
   * True while a function body is parsed.
   */
  private boolean m_inFunction;
}
