/*
 * Shared Joda-Time formatters for several fixed date and time patterns, a reference instant of 1
 * January 1940 at midnight parsed with the day-first pattern, and a conversion from an optional
 * DateTime to an optional java.util.Date.
 */
package util

import java.util.Date

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

object DateUtil {
  val fullFormater = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm")
  val dateFormater = DateTimeFormat.forPattern("yyyy-MM-dd")
  val hourFormater = DateTimeFormat.forPattern("HH:mm:ss")
  val quesuDatehourFormater = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
  val dateFormater2 = DateTimeFormat.forPattern("dd/MM/yyyy")
  val BEGIN_DATE_1940 = DateTime.parse("01/01/1940 00:00", fullFormater)
  val localDateFormater = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm")

  /**
   * Some becomes the Date of the same instant, and None stays None.
   */
  def getDate(date: Option[DateTime]): Option[Date] ={
    date match {
      case Some(d) => Some(d.toDate)
      case None => None
    }
  }

}
