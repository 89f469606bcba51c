/*
 * Checks that DateUtil's start date is midnight on 1 January 1940, and that getDate maps
 * Some(DateTime) to Some(Date) and None to None.
 */
package util

import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class DateUtilTest {
  @Test
  def beginDateAndGetDate(): Unit = {
    assertEquals(new DateTime(1940, 1, 1, 0, 0), DateUtil.BEGIN_DATE_1940)
    val now = DateTime.now
    assertEquals(Some(now.toDate), DateUtil.getDate(Some(now)))
    assertEquals(None, DateUtil.getDate(None))
  }
}
