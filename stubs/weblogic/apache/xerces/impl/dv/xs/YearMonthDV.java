/*
 * Stand-in: see AbstractDateTimeDV.
 */
package weblogic.apache.xerces.impl.dv.xs;

/**
 * Hands each call to the inherited Xerces year-month validator.
 */
public class YearMonthDV extends org.apache.xerces.impl.dv.xs.YearMonthDV implements AbstractDateTimeDV
{
  public int[] parse(String lexical)
  {
    return super.parse(lexical);
  }

  public void normalize(int[] date, int[] timeZone)
  {
    super.normalize(date, timeZone);
  }

  public boolean isEqual(int[] a, int[] b)
  {
    return compareDates(a, b, true) == 0;
  }

  public int compare(int[] a, int[] b)
  {
    return compareDates(a, b, true);
  }
}
