package com.bea.xquery;

import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbcimpl.XqueryStatement;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import junit.framework.TestCase;

/**
 * The library calls that no program or test beside the code makes, and the rules of the engine
 * that every job rests on: errors at prepare and run time, live bindings, node identity,
 * validation. (An unbound external variable: FilterJobsTest, ZFilterTest prolog.)
 */
public class QueryJobsTest extends TestCase
{
  private Connection m_c;

  public QueryJobsTest(String name)
  {
    super(name);
  }

  public void setUp() throws Exception
  {
    m_c = DriverManager.getConnection();
  }

  /** The message of the user error that preparing and running the query gives. */
  private String error(String query) throws Exception
  {
    try {
      Jobs.serialize(m_c.prepareStatement(query).executeQuery());
    } catch (XQRLUserException e) {
      return e.getMessage();
    }
    fail(query + " gave no error");
    return null;
  }

  /**
   * The external variables, bound to values of each kind. Bindings are live: opening the
   * root again reads the value bound since.
   */
  public void testBindValues() throws Exception
  {
    PreparedStatement s = m_c.prepareStatement("<r>{$i + 1}{$s}{$d * 2}{$b}</r>");
    assertEquals(new HashSet(Arrays.asList(new String[] {"$i", "$s", "$d", "$b"})), s.getExternalVariableNames());
    s.setInteger("$i", 1);
    s.setString("$s", "x");
    s.setDouble("$d", 1.5);
    s.setBoolean("$b", true);
    TokenIterator root = s.executeQuery();
    assertEquals("<r>2x3true</r>", Jobs.serialize(root));
    s.setString("$s", "y");
    assertEquals("<r>2y3true</r>", Jobs.serialize(root));
  }

  /**
   * An external function of the prologue, unbound (an error), then bound to a class by each
   * statement for itself and its clones; a prefix is resolved in the statement's context.
   */
  public void testExternalFunction() throws Exception
  {
    m_c.loadPrologue("define external function t($a) implemented by \"\"\n"
                     + "declare namespace m=\"urn:m\" define external function m:head($a) implemented by \"\"");
    String q = "<r>{t(\"a,b\")}</r>", unbound = "External function [t] is not bound to a class";
    assertEquals(unbound, error(q));
    PreparedStatement s = m_c.prepareStatement(q), other = m_c.prepareStatement(q);
    s.bindExternalFunction("t", "com.bea.xquery.tests.TestExternal");
    other.bindExternalFunction("t", "com.bea.xquery.runtime.external.Extract");
    assertEquals("<r><test>a</test></r>", Jobs.serialize(s.cloneStatement().executeQuery()));
    assertEquals("<r>a</r>", Jobs.serialize(other.executeQuery()));
    assertEquals(unbound, error(q));
    s = m_c.prepareStatement("declare namespace m=\"urn:m\" m:head(\"a,b\")");
    s.bindExternalFunction("m:head", "com.bea.xquery.runtime.external.Extract");
    assertEquals("a", Jobs.serialize(s.executeQuery()));
  }

  /**
   * A clone's values change nothing of its original, type and result included; a value not of
   * the type declared for its variable is an error.
   */
  public void testBindingTypes() throws Exception
  {
    PreparedStatement s = m_c.prepareStatement("$v + 1");
    s.setInteger("$v", 5);
    PreparedStatement clone = s.cloneStatement();
    clone.setDouble("$v", 0.5);
    assertEquals(XQueryType.INTEGER, s.getXQueryType());
    assertEquals("6", Jobs.serialize(s.executeQuery()));
    assertEquals("1.5", Jobs.serialize(clone.executeQuery()));
    s = m_c.prepareStatement("declare type xs:string for external variable $x $x");
    try {
      s.setInteger("$x", 5);
      fail();
    } catch (XQRLUserException e) {
      assertEquals(4102, e.getCode());
    }
  }

  /**
   * The type of an element constructor is written and read back equal; the schema of an element
   * in a namespace declares it in that target namespace.
   */
  public void testElementTypes() throws Exception
  {
    XQueryType t = m_c.prepareStatement("<a>{1}</a>").getXQueryType();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    new ObjectOutputStream(b).writeObject(t);
    assertEquals(t, new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject());
    t = m_c.prepareStatement("declare namespace p=\"urn:p\" <p:e/>").getXQueryType();
    assertEquals("<xs:schema targetNamespace=\"urn:p\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                 + "<xs:element name=\"e\" type=\"xs:anyType\"/></xs:schema>",
                 Jobs.serialize(new MaterializedTokenStream(t.toSchema()).createIterator()));
  }

  /**
   * Nodes of a bound variable keep their identity each time it is read; constructed nodes are
   * new ones.
   */
  public void testNodeIdentity() throws Exception
  {
    TokenIterator doc = m_c.prepareStatement("document(\"tests/test0/data/bib.xml\")").executeQuery();
    doc.open();
    PreparedStatement s = m_c.prepareStatement("<r>{$x//book[2] is $x/bib/book[2]}{<a/> is <a/>}</r>");
    s.setVariableType("$x", XQueryType.DOCUMENT);
    s.setComplex("$x", new MaterializedTokenStream(doc, true).createIterator());
    TokenIterator root = s.executeQuery();
    assertEquals("<r>truefalse</r>", Jobs.serialize(root));
    assertEquals("<r>truefalse</r>", Jobs.serialize(root));
  }

  /**
   * A path gives each node once: over a variable bound to nested nodes, over a sequence that
   * holds its nodes twice. .. and parent:: with a name test reach the parents of the nodes of a
   * sequence made with ','.
   */
  public void testPathNodes() throws Exception
  {
    PreparedStatement s = m_c.prepareStatement("$x//b");
    s.setVariableType("$x", XQueryType.NODE);
    s.setComplex("$x", m_c.prepareStatement("<r><a><b>1</b><a><b>2</b></a></a></r>//a").executeQuery());
    assertEquals("<b>1</b><b>2</b>", Jobs.serialize(s.executeQuery()));
    assertEquals("3 3 3 3 0", Jobs.serialize(m_c.prepareStatement(
      "let $d := document(\"tests/test0/data/bib.xml\") return (count(($d//title, $d//title)/self::title), "
      + "count(($d//title, $d//price)/..), count($d//title/parent::book), count($d//title/parent::*), "
      + "count($d//title/parent::bib))").executeQuery()));
  }

  /**
   * .. reaches the parents of the nodes of two sources, of parts of one constructed node passed
   * on by ',' and if, of a function's parameter and result, and with a predicate. A parenthesized step is taken with
   * its predicates for each node, and gives its nodes in document order without repeats.
   */
  public void testParentsAndParenthesizedSteps() throws Exception
  {
    String bib = "document(\"tests/test0/data/bib.xml\")";
    assertEquals("4 1 2000 3 2000 2000 3<title>TCP/IP Illustrated</title><price>65.95</price>3 3", Jobs.serialize(m_c.prepareStatement(
      "define function up($n) { $n/.. } define function titles() { " + bib + "//title } let $a := <a><b/><c/></a> return ("
      + "count((" + bib + "//title, document(\"tests/test0/data/jdoe.xml\")/employees/employee[1]/name)/..), count(($a/b, if (1 = 1) then $a/c else ())/..), "
      + "data(up(" + bib + "//title[. = \"Data on the Web\"])/@year), count(titles()/..), "
      + "(for $t in (" + bib + "//title, " + bib + "//price) return data($t/..[@year = 2000]/@year)), count(" + bib + "//book/(author)[1]), "
      + bib + "//book[1]/(price, title), count(" + bib + "//book/(//title)), count(" + bib + "//book/(title | price)/..))").executeQuery()));
  }

  /**
   * A let hoisted out of a loop is evaluated only if the loop runs; one that calls a built-in
   * making nodes is not hoisted, so each time round gives new nodes, as a constructor does.
   */
  public void testHoistedLets() throws Exception
  {
    assertEquals("", Jobs.serialize(m_c.prepareStatement("for $x in () let $y := 1 div 0 return $y").executeQuery()));
    assertEquals("false", Jobs.serialize(m_c.prepareStatement(
      "let $x := for $i in (1,2) let $e := inlinedXML(\"<a/>\") return $e return $x[1] is $x[2]").executeQuery()));
  }

  /** An attribute in a namespace that its element does not declare gets a declared prefix. */
  public void testNamespacedAttribute() throws Exception
  {
    assertEquals("<e ns0:code=\"B2\" xmlns:ns0=\"urn:c\"/>", Jobs.serialize(m_c.prepareStatement(
      "inlinedXML('<list xmlns:y=\"urn:c\"><e y:code=\"A\"/><e y:code=\"B2\"/></list>')/e[2]").executeQuery()));
  }

  /** A syntax error is a readable user error when the query is prepared. */
  public void testSyntaxError() throws Exception
  {
    try {
      m_c.prepareStatement("let $b := 1");
      fail();
    } catch (XQRLUserException e) {
      assertEquals("Syntax error at line 1, column 12: expected return, found the end of the query", e.getMessage());
    }
  }

  /**
   * document() of a missing file, and of a file outside XQRL.DOCUMENT_RESTRICTION, which admits
   * the class path resources under it.
   */
  public void testDocumentErrors() throws Exception
  {
    assertEquals("Cannot read the document tests/nothere.xml: not found", error("document(\"tests/nothere.xml\")"));
    XQRL.DOCUMENT_RESTRICTION = "com/bea/xquery/webdemo/data";
    try {
      assertEquals("Cannot read the document tests/test0/data/bib.xml: not found",
                   error("document(\"tests/test0/data/bib.xml\")"));
      assertEquals("2", Jobs.serialize(m_c.prepareStatement("count(document(\"bib.xml\")//book)").executeQuery()));
    } finally {
      XQRL.DOCUMENT_RESTRICTION = null;
    }
  }

  /**
   * No comparison with NaN holds but != and ne, and min or max of NaN is NaN; a decimal may begin
   * with its point; a constructor with empty content prints as a query that gives its result.
   */
  public void testNaNPointAndEmptyContent() throws Exception
  {
    assertEquals("false true false false false NaN NaN false true false 1.5 1", Jobs.serialize(m_c.prepareStatement(
      "let $n := xs:double(\"NaN\") return ($n = $n, $n != $n, $n > 1, $n < 1, 1 >= $n, min(($n, 1)), max((1, $n)), "
      + "$n eq $n, $n ne $n, $n gt 0, .5 + 1, .25 * 4)").executeQuery()));
    String q = ((XqueryStatement)m_c.prepareStatement("<r a=\"{()}\">{()}<y/></r>")).toXQuery();
    assertEquals("<r a=\"\"><y/></r>", Jobs.serialize(m_c.prepareStatement(q).executeQuery()));
  }

  /** A fault of a built-in's type checker reaches the caller instead of the declared type. */
  public void testTypeCheckerFault() throws Exception
  {
    m_c.loadPrologue("define builtin function f(item* $a) implemented by \"com.bea.xquery.runtime.sequences.Sequences$Unordered\"\n"
                     + "typechecking information \"com.bea.xquery.types.PolymorphicFunctions$Insert\"");
    try {
      m_c.prepareStatement("f(1)").getXQueryType();
      fail();
    } catch (IndexOutOfBoundsException e) {
    }
  }

  /**
   * validate() has the type its checker gives; of an element that the schema does not admit, or
   * of a value that is not a node, it is a user error.
   */
  public void testValidateMismatch() throws Exception
  {
    String x = ", \"tests/testBEAAPI/data/Formatted.xsd\")", e = error("validate(<Formatted><Amount>x</Amount></Formatted>" + x);
    assertEquals("Not valid against the schema: <Formatted><Amount>x</Amount></Formatted>", e.substring(0, e.indexOf(": cvc")));
    assertEquals("element Formatted { [anyType@http://www.w3.org/2001/XMLSchema] }",
                 m_c.prepareStatement("validate(<Formatted/>" + x).getXQueryType().toString());
    assertEquals("Not valid against the schema: 1: not a node", error("validate(1" + x));
  }
}
