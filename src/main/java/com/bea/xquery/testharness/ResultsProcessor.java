package com.bea.xquery.testharness;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.DOMUtil;
import com.bea.xquery.util.FileUtils;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.RangeIterator;
import com.bea.xquery.xdbc.iterators.SimpleListIterator;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.apache.xerces.impl.xpath.regex.ParseException;
import org.apache.xerces.impl.xpath.regex.RegularExpression;

/**
 * Runs the configured test suites and turns their results into comparisons
 * and HTML reports.
 *
 * Each test run is stored in a directory named after its run ID below the
 * results directory; its HTML output goes to a directory of the same name
 * below the HTML directory.
 */
public class ResultsProcessor
{
	// results_dir is the location of the stored test results
	// html_dir is the location of the HTML output
	private String results_dir = null;
	private String html_dir = null;

	private Connection conn = null;
	private Map text_queries = null;


	private Map suite_classes;
	private boolean force;

	/**
	 * Translate the given (system dependent) path into an XQuery text URI.
	 * Basically, this just translates slashes.
	 */
	protected String fileToURI(String path )
	{
		// Where the separator is already '/', the path is returned unchanged.
		return path.replace(File.separatorChar, '/');
	}


	protected String resultsDir( String run_id )
	{
		return this.results_dir + File.separator + run_id;
	}

	protected String htmlDir( String run_id )
	{
		return this.html_dir + File.separator + run_id;
	}

	protected String diffsFile( String run1_id, String run2_id )
	{
		// The diff lives with run2's results and is named after run1. For example, runs "a" and
		// "b" give <results>/b/diffs-a.xml, and getDiffsForRunID recovers "a" from that name.
		return resultsDir(run2_id) + File.separator + "diffs-" + run1_id + ".xml";
	}

	protected String diffsHTMLFile( String run1_id, String run2_id )
	{
		return htmlDir(run2_id) + File.separator + "diffs-" + run1_id + ".html";
	}

	protected String indexHTMLFile()
	{
		return this.html_dir + File.separator + "index.html";
	}

	protected String summaryHTMLFile( String run_id )
	{
		return htmlDir( run_id ) + File.separator + "summary.html";
	}

	protected String summaryHTMLResultDir( String run_id )
	{
		return htmlDir( run_id ) + File.separator + "result";
	}

	protected void mkdirIfNecessary( String dirpath ) throws IOException
	{
		// mkdirs also creates missing parents. A path that already exists, even as a plain file,
		// is accepted.
		File dir = new File(dirpath);

		if ( !dir.exists() )
		{
			if ( ! dir.mkdirs() )
				throw new IOException( "Unable to create output directory " + dirpath );
		}
	}

	protected void verifyHTMLDir( String run_id ) throws IOException
	{
		// With a null run_id only the HTML root is created. Otherwise the run's directory and its
		// "result" subdirectory are created as well.
		mkdirIfNecessary ( this.html_dir );

		if ( run_id == null )
			return;

		mkdirIfNecessary( htmlDir(run_id) );

		mkdirIfNecessary( summaryHTMLResultDir(run_id) );

	}


	protected String getText( String element, MaterializedTokenStream mat  ) throws XQRLException, Exception
	{

		// Returns the string form of the first item of $element/<element>, or "" when there is
		// none. The path is pasted into the query text, so it must be a valid relative path such
		// as "th:inputfile" or "@th:id". One prepared statement is cached per distinct path.
		PreparedStatement stmt = (PreparedStatement) text_queries.get(element);
		if ( stmt == null )
		{
			String queryText =
				"declare namespace th=\"http://www.xqrl.com/testharness\"\n" +
				"data($element/" + element + ")";

			stmt = conn.prepareStatement(queryText);

			// Save the statement so we can reuse it
			text_queries.put(element, stmt);
		}

		TokenIterator iter = mat.createIterator();
		iter.open();

		stmt.setVariableType("$element", XQueryType.ANYELEMENT);
		stmt.setComplex("$element", iter);
		iter.close();

		TokenIterator root = stmt.executeQuery();
		root.open();

		Token token = root.next();

		String result = (token != null) ? token.toString() : "";

		root.close();
		return result;

	}


	private Connection createConnection() throws XQRLSystemException, IOException, Exception
	{
		// Only need to bother creating a connection once, since all of the
		// queries we execute here are simple
		if ( conn == null )
		{
			conn = DriverManager.getConnection();

		}

		return conn;
	}

	//--------------------------------------------------------
	// Public API
	//--------------------------------------------------------

	/**
	 * Set reasonable defaults and load the suites named in the configuration
	 * file given by the "testharness.config" system property.
	 */
	public ResultsProcessor()
	{
		setHTMLOutputDir( "testoutput/html" );
		setResultsDir( "testoutput/results" );

		text_queries = HashFactory.createMap();
		suite_classes = HashFactory.createMap();

		// Load default configuration data

		String config_file = System.getProperty("testharness.config");
		// This constructor declares no exceptions, so ParseException is unchecked. A bad filter in
		// the configuration file therefore surfaces from here.
		loadSuitesFromConfig( config_file );
	}

	/**
	 * Set the directory where HTML files should be placed during output
	 * generation.
	 */
	public void setHTMLOutputDir( String html_dir )
	{
		this.html_dir = html_dir;
	}

	/**
	 * Set the directory where results files are stored.
	 */
	public void setResultsDir( String results_dir )
	{
		this.results_dir = results_dir;
	}

	/**
	 * Add test suites from a configuration file, returning the number of
	 * suites added.
	 */
	public int loadSuitesFromConfig( String config_file ) throws ParseException
	{
		int count = 0;
		Document doc = DOMUtil.openDocument( config_file );
		if ( doc == null )
			return count;

		// Every <suite> element becomes a suite, with its class attribute and an optional <filter>
		// child. The count also includes suites whose class was already present; those replace the
		// earlier filter.
		NodeList suites = doc.getElementsByTagName("suite");
		int num_suites = suites.getLength();
		for ( int i = 0; i < num_suites; i++ )
		{
			Element suitenode = (Element) suites.item(i);
			String classname = suitenode.getAttribute("class");

			String regex = DOMUtil.getTextOfChild( suitenode, null, "filter" );
			addClassSuite( classname, regex );

			count++;
		}

		return count;
	}

	/**
	 * Add a new suite of tests from the named class.
	 */
	public void addClassSuite( String classname, String regexp ) throws ParseException
	{
		// XXX validate that the given classname is a TestCase subclass by
		//     trying to load it

		RegularExpression matchRE;

		// A null or empty pattern is stored as a null filter.
		if ( (regexp != null) && (regexp.length() != 0) )
			matchRE = new RegularExpression(regexp);
		else
			matchRE = null;

		// There is one entry per class name, so adding a class again replaces its filter.
		suite_classes.put( classname, matchRE );

	}

	/**
	 * Remove the suite of tests from the named class.
	 */
	public void removeClassSuite( String classname )
	{
		suite_classes.remove( classname );
	}

	/**
	 * Get a set of the currently-known classnames that test cases are collected
	 * from.
	 */
	public Set getClassSuites()
	{
		// The returned set is a view of the registered suites, so removing from it removes the
		// suite.
		return suite_classes.keySet();
	}

	/**
	 * Set whether to run 'ignored' tests or not
	 */
	public void setForce(boolean force)
	{
		this.force = force;
	}


	/**
	 * Get a list of test runs that have already been performed.  Each element
	 * of the list is the id of a test run, suitable for use in getDiffsForRunID
	 * and produceDiffHTML.  The IDs are returned in no particular order.
	 */
	public List getRunIDs()
	{
		File resdir = new File(this.results_dir);

		// Every subdirectory of the results directory counts as a run ID.
		String [] runIDs = resdir.list(
			new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					File file = new File(dir + File.separator + name);
					if (file.isDirectory())
						return true;
					else
						return false;
				}
			}
		);

		// list() gives null when the results directory does not exist or cannot be read, which
		// yields an empty list. The Arrays.asList result is fixed-size, so callers must not add to
		// it.
		if (runIDs == null)
			return new Vector();
		else
			return Arrays.asList(runIDs);


	}

	/**
	 * Get a list of the test runs that run_id has already been compared to.  Note
	 * that this may return a different list than getRunIDs due to filtering.
	 * The list is returned in no particular order.
	 */
	public List getDiffsForRunID( String run_id )
	{

		File resdir = new File(resultsDir(run_id));

		String [] diffFiles = resdir.list(
			new FilenameFilter()
			{
				public boolean accept( File dir, String name )
				{
					return ( name.startsWith("diffs-") );
				}
			}
		);

		Vector retlist = new Vector();

		if ( diffFiles == null )
			return retlist;

		for ( int i = 0; i < diffFiles.length; i++ )
		{
			// Strips the six-character "diffs-" prefix and the last extension, so "diffs-a.b.xml"
			// gives "a.b". Every matching name must contain a dot after the prefix, or substring
			// throws.
			retlist.add(diffFiles[i].substring(6, diffFiles[i].lastIndexOf('.')));
		}

		return retlist;
	}


	/**
	 * Run all configured (and applicable) tests, returning the number of failed
	 * test cases.  If there was an error preventing test execution, an
	 * IOException will be thrown.  This method does not produce HTML output.
	 */
	public int runTests( String run_id ) throws IOException
	{
		TestHarness harness = new TestHarness( resultsDir(run_id) );

		harness.setForce( this.force );

		// Every registered class is passed on together with its filter, which may be null.
		Iterator iter = suite_classes.entrySet().iterator();
		while ( iter.hasNext() )
		{
			Map.Entry suite = (Map.Entry) iter.next();
			harness.addSuite( (String) suite.getKey(), (RegularExpression) suite.getValue() );
		}

		return harness.executeTests();
	}


	/**
	 * Compare the results of the run that has ID run2_id to the results for run
	 * run1_id, producing an XML file of the differences that can be transformed
	 * into HTML.  The difference file is placed with the results of run2_id.
	 */
	public void compareResults( String run1_id, String run2_id )
	{
		try
		{
			String queryText =
				FileUtils.slurpResourceFile("com/bea/xquery/testharness/CompareResults.xq");

			// Errors are printed rather than thrown, so callers carry on even when no diff file
			// was written.
			Connection c = createConnection();
			PreparedStatement s = c.prepareStatement(queryText);
			s.setString("$result1", fileToURI(TestHarness.resultsFile(resultsDir(run1_id))));
			s.setString("$result2", fileToURI(TestHarness.resultsFile(resultsDir(run2_id))));

			TokenIterator root = s.executeQuery();
			root.open();

			// Execute the query, saving serialized output to the file
			FileWriter writer = new FileWriter(diffsFile(run1_id, run2_id));

			Serializer serial = new Serializer(root, writer);
			try
			{
				serial.process();
			}
			finally
			{
				writer.close();
				root.close();
			}
		}
		catch ( Exception e )
		{
			System.err.println( "Fudge: " + e );
			e.printStackTrace();
		}
	}

	/**
	 * Given two run IDs, produce the diff of their results in XHTML form.
	 * The output file will be placed in with the second run ID's data
	 */
	public void produceDiffHTML( String run1_id, String run2_id )
	{

		try
		{
			verifyHTMLDir( run2_id );

			String queryText =
				FileUtils.slurpResourceFile("com/bea/xquery/testharness/DiffHtml.xq");

			Connection c = createConnection();
			PreparedStatement s = c.prepareStatement(queryText);
			// Reads the diff file that compareResults writes for the same pair, so that method
			// must run first.
			s.setString("$difffile", fileToURI(diffsFile(run1_id,run2_id)));
			s.setString("$testrunid1", run1_id);
			s.setString("$testrunid2", run2_id);

			TokenIterator root = s.executeQuery();
			root.open();

			// Execute the query, saving serialized output to the file
			FileWriter writer = new FileWriter(diffsHTMLFile(run1_id, run2_id));

			Serializer serial = new Serializer(root, writer);
			try
			{
				serial.process();
			}
			finally
			{
				writer.close();
				root.close();
			}

		}
		catch ( Exception e )
		{
			System.err.println( "Fudge: " + e );
			e.printStackTrace();
		}
	}


	/**
	 * Produce the index HTML file from the list of available runs.
	 */
	public void produceIndexHtml()
	{
		try
		{

			// Ensure the existence of the target directory
			verifyHTMLDir(null);

			String queryText =
				FileUtils.slurpResourceFile("com/bea/xquery/testharness/ResultIndexHtml.xq");

			Connection c = createConnection();
			PreparedStatement s = c.prepareStatement(queryText);

			// Add the list of available runids to the prepared statement

			TokenIterator runs = new SimpleListIterator(null, getRunIDs());
			s.setVariableType("$available-runs", XQueryType.ANYTYPE);
			s.setComplex("$available-runs", runs);

			// Execute the query, saving serialized output to the file
			TokenIterator root = s.executeQuery();
			root.open();

			FileWriter writer = new FileWriter(indexHTMLFile());

			Serializer serial = new Serializer(root, writer);
			try
			{
				serial.process();
			}
			finally
			{
				writer.close();
				root.close();
			}

		}
		catch ( Exception e )
		{
			System.err.println( "Fudge: " + e );
			e.printStackTrace();
		}

	}

	/**
	 * Given a test run id, produce an HTML file that contains a summary of all
	 * of the tests in the run plus opportunities to view the results and
	 * configuration of each individual test.  An HTML file is also produced
	 * for each individual test result, and the index is regenerated.
	 */
	public void produceSummaryHTML( String run_id )
	{
		String results_file = TestHarness.resultsFile(resultsDir(run_id));

		try
		{

			// Ensure the existence of the target directory
			verifyHTMLDir(run_id);

			String queryText =
				FileUtils.slurpResourceFile("com/bea/xquery/testharness/SummaryHtml.xq");

			Connection c = createConnection();
			PreparedStatement s = c.prepareStatement(queryText);
			s.setString("$resultsfile", fileToURI(results_file));
			s.setString("$testrunid", run_id);

			// Add the list of available diffs to the prepared statement

			TokenIterator diffs = new SimpleListIterator( null, getDiffsForRunID( run_id ) );
			diffs.open();
			s.setVariableType("$available-diffs", XQueryType.ANYTYPE);
			s.setComplex("$available-diffs", diffs);
			diffs.close();

			// Execute the query, saving serialized output to the file

			TokenIterator root = s.executeQuery();
			root.open();

			FileWriter writer = new FileWriter(summaryHTMLFile(run_id));

			Serializer serial = new Serializer(root, writer);
			try
			{
				serial.process();
			}
			finally
			{
				writer.close();
				root.close();
			}

			// Produce individual HTML files for each iterator result in this
			// summary file.

			// xxx optimize this!

			queryText =
				FileUtils.slurpResourceFile("com/bea/xquery/testharness/ResultElements.xq");

			PreparedStatement resdoc = c.prepareStatement(queryText);
			resdoc.setString("$resultsfile", fileToURI(results_file));

			// Execute the doc query to retrieve all of the result elements.

			TokenIterator results = resdoc.executeQuery();
			results.open();

			// Prepare the per-test report query once and reuse it for every result.
			final String reportText =
				FileUtils.slurpResourceFile("com/bea/xquery/testharness/IndividualReportHtml.xq");

			PreparedStatement report_s = c.prepareStatement(reportText);

			while (results.hasNext())
			{

				// Grab the next result element and convert it into a non-pipelined
				// token stream that the optimizer can use more readily.

				RangeIterator result_iter = new RangeIterator(results);

				result_iter.open();

				// The result is materialized because it is read several times: once bound to
				// $result and three more times through getText.
				MaterializedTokenStream result = new MaterializedTokenStream(result_iter, true);

				result_iter.close();

				TokenIterator result_copy = result.createIterator();
				result_copy.open();

				// Pass that result element to the prepared statement

				report_s.setVariableType("$result", XQueryType.ANYELEMENT);
				report_s.setComplex("$result", result_copy);

				result_copy.close();

				// Set other parameters, as appropriate

				report_s.setString("$inputquery", FileUtils.slurpAndEscapeFile(getText("th:inputfile", result)));
				report_s.setString("$expectedresult", FileUtils.slurpAndEscapeFile(getText("th:outputfile", result)));
				report_s.setString("$runid", run_id);

				String testid = getText("@th:id", result);

				// The test ID names both the actual output file under the XQueryTest output
				// directory and this test's HTML file under "result".
				String actualresult = TestHarness.outputDirectory(resultsDir(run_id), "XQueryTest")
									  + File.separator + testid;

				report_s.setString("$actualresult", FileUtils.slurpAndEscapeFile(actualresult));

				root = report_s.executeQuery();
				root.open();

				writer = new FileWriter(summaryHTMLResultDir(run_id) + File.separator + testid + ".html");

				serial = new Serializer(root, writer);
				try
				{
					serial.process();
				}
				finally
				{
					writer.close();
					root.close();
				}
			}


			results.close();

			// The index is rebuilt after each summary from the run IDs present at that point.
			produceIndexHtml();

		}
		catch ( Exception e )
		{
			System.err.println( "Fudge: " + e );
			e.printStackTrace();
		}



	}

}
