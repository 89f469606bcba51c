package util

import fr.aquasys.utils.JobLogUtil
import org.junit.Assert._
import org.junit.Test

class XsdTest {
  implicit val jobLogUtil: JobLogUtil = new JobLogUtil

  @Test
  def validate(): Unit = {
    assertEquals((200, ""), xsd.validate(<station><code>12</code><name>Source</name></station>, "station.xsd", 1))
    val (code, messages) = xsd.validate(<station><code>abc</code></station>, "station.xsd", 1)
    assertEquals(409, code)
    assertTrue(messages, messages.contains("'abc'") && messages.contains("\n"))
    assertEquals((404, "Undefined xsd missing.xsd"), xsd.validate(<station/>, "missing.xsd", 1))
  }
}
