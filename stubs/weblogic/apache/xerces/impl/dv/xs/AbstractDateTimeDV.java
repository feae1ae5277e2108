/*
 * Stand-in: the date validators of a repackaged Xerces, with parse, normalize, isEqual and compare
 * public on int[] values. Each class hands the work on to Apache Xerces 2.6.2's validator of the
 * same name, which it subclasses.
 */
package weblogic.apache.xerces.impl.dv.xs;

public interface AbstractDateTimeDV
{
  int[] parse(String lexical);

  void normalize(int[] date, int[] timeZone);

  boolean isEqual(int[] a, int[] b);

  int compare(int[] a, int[] b);
}
