/*
 * Command-line driver for the test harness. processArgs must run first: it fills the static fields
 * with a configured ResultsProcessor, the run ID, the runs to compare against and the HTML-only
 * flag. main then runs the tests unless -htmlonly is given. It writes a diff file and diff HTML
 * for each comparison run, produces the summary HTML, and exits with 1 if any test failed.
 */
package com.bea.xquery.testharness;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RunQueries
{
	private static String run = null;
	private static List diffs = null;
	private static ResultsProcessor proc = null;
	private static boolean html_only = false;

	private static void usage()
	{
		System.err.println( "Usage: java " + RunQueries.class.getName()
			+ "\n       [-cpu] [-match <match-regexp] [-htmlonly] [-force] [-noxq] [-noconf]\n"
			+ "       [-skip <n>] [-xq] [-html <html-dir>] [<run-id> [<compare-with-id> ... | ALL] ]" );
		System.err.println();
		System.err.println( "  -cpu      Enable performance-measuring mode (very slow!)" );
		System.err.println( "  -match    Run only tests whose IDs match the given regexp" );
		System.err.println( "  -htmlonly Do not run tests; only generate HTML (useful when diffing" );
		System.err.println( "  -force    Run all tests marked as \"disabled\"" );
		System.err.println( "  -noxq     Skip all XQueryTest tests" );
		System.err.println( "  -noconf   Skip IBM/MS XQuery conformance tests");
		System.err.println();
		System.err.println( "  -html <html-dir>     Directory to place HTML output (will be created if necessary");
		System.err.println( "  <run-id>       Name to give this test run (default: current date/timestamp)" );
		System.err.println( "  <compare-with-id>  Name of a previous run ID to diff against" );

		System.exit(1);
	}

	private static void processArgs( String [] args )
	{
		int i = 0;
		boolean arg_looking = true;
		String match_re = null;
		boolean force = false;
		boolean noxq = false;
		boolean noconf = false;
		String html_dir = null;

		// Options are read only up to the first argument that is not a known option; that argument
		// becomes the run ID.
		while (arg_looking && (i < args.length) )
		{
			if ( args[i].equals ( "-cpu" ) )
			{
				XQueryTest.setPerformanceMeasuringMode ( true );
				i++;
				continue;
			}
			else if (args[i].equals ( "-match" )  )
			{
				// A -match with no value after it prints usage and exits.
				if ( args.length < i + 2 )
					usage();

				match_re = args[i+1];
				i+= 2;
				continue;
			}
			else if (args[i].equals ( "-htmlonly" ) )
			{
				html_only = true;
				i++;
				continue;
			}
			else if (args[i].equals ( "-skip" ) )
			{
				try
				{
					// A missing or non-numeric -skip value throws here and is turned into the
					// usage message.
					XQueryTest.setTestSkip( Integer.parseInt( args[i+1] ) );
				}
				catch ( Exception e )
				{
					usage();
				}

				i+= 2;
				continue;
			}
			else if (args[i].equals ( "-force" ) )
			{
				force = true;
				i++;
				continue;
			}
			else if ( args[i].equals( "-noxq" ) )
			{
				noxq = true;
				i++;
				continue;
			}
			else if ( args[i].equals( "-xq" ))
			{
				// -xq cancels an earlier -noxq; whichever comes last wins.
				noxq = false;
				i++;
				continue;
			}
			else if ( args[i].equals( "-noconf" ))
			{
				noconf = true;
				i++;
				continue;
			}
			else if ( args[i].equals( "-html" ))
			{
				if ( args.length < i + 2 )
					usage();

				html_dir = args[i+1];

				i+= 2;
				continue;
			}
			else
			{
				arg_looking = false;
			}
		}

		proc = new ResultsProcessor();
		proc.setForce(force);
		
		if ( html_dir != null )
			proc.setHTMLOutputDir(html_dir);

		if (!noxq)
		{	
			try
			{
				// The negative lookahead drops tests whose IDs start with "testIBMMS"; with -match
				// foo the pattern becomes "^(?!testIBMMS).*foo".
				if ( noconf )
					match_re = "^(?!testIBMMS).*" + ((match_re == null)?"":match_re);

				// With -noxq this suite is not added, though the constructor may already have
				// loaded suites from the configuration file.
				proc.addClassSuite( "com.bea.xquery.testharness.XQueryTest", match_re );
			}
			catch ( Exception e )
			{
				System.err.println( "Error compiling match regexp: " + e.getMessage() );
				System.exit(2);
			}
		}

		// Existing run IDs are the subdirectory names under the results directory.
		List runs = proc.getRunIDs();

		// Now deal with our run id
		if (args.length > i)
			run = args[i];
		else
			run = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date());

		// A new run must not reuse an existing ID, while -htmlonly needs an existing run's results
		// to render; with no ID given, a timestamp is used.
		if (!html_only && runs.contains(run))
		{
			System.err.println("Run ID " + run + " already exists!");
			System.exit(1);
		}
		else if ( html_only && !runs.contains(run) )
		{
			System.err.println("Run ID " + run + " does not exist!");
			System.exit(1);
		}

		// and our diff list

		diffs = new Vector();

		// Steps past the run ID; any remaining arguments name runs to compare against, and if none
		// were given the loop body never runs.
		i++;
		for (; i < args.length; i++)
		{
			String compare = args[i];

			// ALL takes every existing run and ignores any later arguments.
			if ( compare.equals("ALL") )
			{
				System.out.println( "Comparing against all available tests" );
				diffs = runs;
				break;
			}
			if ( !runs.contains( compare ) )
			{
				System.err.println("Run ID " + compare + " does not exist!");
				System.exit(1);
			}

			diffs.add(compare);
		}



	}


	public static void main(String[] args)
	{
		int result = 0;

		processArgs( args );

		try
		{
			// With -htmlonly, result stays 0, so the exit status reports success.
			if (!html_only)
				result = proc.runTests( run );

			if ( diffs != null )
			{
				Iterator iter = diffs.iterator();
				while ( iter.hasNext() )
				{
					String diff = (String) iter.next();

					// Skips the run itself, which ALL would otherwise include.
					if ( diff.equals(run) )
						continue;

					System.out.println( "Creating diffs against " + diff );

					// Order matters: produceDiffHTML reads the diffs file that compareResults
					// writes.
					proc.compareResults( diff, run );
					proc.produceDiffHTML( diff, run );
				}
			}

			System.out.println( "Producing summary HTML" );
			// This also writes one HTML page per test result and regenerates the index page.
			proc.produceSummaryHTML( run );
		}
		catch (Exception e)
		{
			System.err.println( "Oh bother: " + e );
			e.printStackTrace();
		}

		if ( result > 0 )
			System.out.println( "\n\nALERT: " + result + " tests failed" );
		else
			System.out.println( "\n\nALL TESTS SUCCEEDED!");

		// Only failed tests set the exit status; exceptions caught above leave result unchanged.
		System.exit((result > 0) ? 1 : 0);
	}

}
