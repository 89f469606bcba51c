/*
 * Runs one util helper, chosen by the first command-line argument, and prints its result. The
 * helpers list files that match a filter, check data types, validate an XML file against a named
 * schema, or fetch JSON from a URL. The actor system and WS client are built before the match, and
 * the finally block closes both whichever branch ran.
 */
package example

import java.io.File

import akka.actor.ActorSystem
import akka.stream.ActorMaterializer
import fr.aquasys.daeau.job.model.JobParameters
import fr.aquasys.utils.JobLogUtil
import play.api.libs.json.{JsValue, Reads}
import play.api.libs.ws.WSClient
import play.api.libs.ws.ahc.AhcWSClient
import util.{JobParametersUtil, WSUtil, xsd}

import scala.concurrent.Await
import scala.concurrent.duration._

object Example {
  def main(args: Array[String]): Unit = {
    implicit val jobLogUtil: JobLogUtil = new JobLogUtil
    val system = ActorSystem("example")
    implicit val ws: WSClient = AhcWSClient()(ActorMaterializer()(system))
    // Uses execution id 1, with no data types and no manual-import flag; the types branch copies
    // in its own list.
    val parameters = JobParameters(1, None, None)
    try {
      args.toList match {
        case "files" :: dir :: filter :: Nil =>
          JobParametersUtil.getFilesToProcess(dir, parameters, Some(filter), Some(true), "").foreach(println)
        case "types" :: dataTypes if dataTypes.nonEmpty =>
          println(JobParametersUtil.hasDataTypes(parameters.copy(dataTypes = Some(dataTypes))))
        case "validate" :: xmlFile :: xsdName :: Nil =>
          val (code, message) = xsd.validate(scala.xml.XML.loadFile(new File(xmlFile)), xsdName, parameters.jobExecutionId)
          println(s"$code $message")
        case "get" :: url :: Nil =>
          // Await.ready waits up to a minute without throwing. value.get is the completed Try, and
          // flatten merges a failed future and a failed result into one Try.
          println(Await.ready(WSUtil.simpleGetTry(url, implicitly[Reads[JsValue]]), 1.minute).value.get.flatten)
        case _ =>
          println("usage: files <dir> <filter> | types <dataType>... | validate <xml file> <xsd name> | get <url>")
      }
    } finally {
      ws.close()
      // Blocks for at most a minute until the actor system behind the closed client has shut down.
      Await.result(system.terminate(), 1.minute)
    }
  }
}
