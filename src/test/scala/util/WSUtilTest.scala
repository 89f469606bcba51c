/*
 * Tests the WSUtil HTTP helpers against a local JDK HttpServer whose single handler answers by
 * request path. It serves JSON with or without the field a, plain text, an echo of the request
 * body, the Authorization header wrapped as JSON, and a 404 for any other path. The companion
 * object owns the server, the actor system and the WS client; it starts them once before all tests
 * and stops them after. The test class reaches them through an implicit client and a Reads that
 * extracts the integer field a.
 */
package util

import java.net.InetSocketAddress

import akka.actor.ActorSystem
import akka.stream.ActorMaterializer
import com.sun.net.httpserver.HttpServer
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.{JsValue, Json, Reads, __}
import play.api.libs.ws.WSClient
import play.api.libs.ws.ahc.AhcWSClient

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}
import scala.io.Source

object WSUtilTest {
  var server: HttpServer = _
  var system: ActorSystem = _
  var ws: WSClient = _

  @BeforeClass
  def start(): Unit = {
    // Port 0 lets the system pick a free port, which url reads back from the server address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/", exchange => {
      val path = exchange.getRequestURI.getPath
      // A missing header becomes an empty string, so the /auth reply is still valid JSON.
      val auth = Option(exchange.getRequestHeaders.getFirst("Authorization")).getOrElse("")
      val (status, body) = path match {
        case "/ok" => (200, """{"a":1}""")
        case "/partial" => (206, """{"a":1}""")
        case "/other" => (200, """{"b":1}""")
        case "/text" => (200, "not json")
        case "/echo" => (200, Source.fromInputStream(exchange.getRequestBody).mkString)
        case "/auth" => (200, Json.obj("a" -> auth).toString)
        case _ => (404, "nothing here")
      }
      val bytes = body.getBytes("UTF-8")
      // The declared length is the byte count of the UTF-8 body, not its character count.
      exchange.sendResponseHeaders(status, bytes.length)
      exchange.getResponseBody.write(bytes)
      exchange.close()
    })
    server.start()
    system = ActorSystem("test")
    ws = AhcWSClient()(ActorMaterializer()(system))
  }

  @AfterClass
  def stop(): Unit = {
    ws.close()
    Await.result(system.terminate(), 10.seconds)
    server.stop(0)
  }
}

class WSUtilTest {
  import WSUtilTest._
  /**
   * A def reads the shared client each time it is used instead of copying it when an instance is
   * built.
   */
  implicit def client: WSClient = ws
  implicit val reads: Reads[Int] = (__ \ "a").read[Int](Reads.IntReads)

  def url(path: String) = s"http://127.0.0.1:${server.getAddress.getPort}$path"
  def await[T](future: Future[T]): T = Await.result(future, 10.seconds)

  @Test
  def simpleGet(): Unit = {
    assertEquals(Some(1), await(WSUtil.simpleGet[Int](url("/ok"))))
    // simpleGet also accepts 206 as success; a 404 or a body without a gives None.
    assertEquals(Some(1), await(WSUtil.simpleGet[Int](url("/partial"))))
    assertEquals(None, await(WSUtil.simpleGet[Int](url("/missing"))))
    assertEquals(None, await(WSUtil.simpleGet[Int](url("/other"))))
  }

  @Test
  def simpleGetWithReads(): Unit = {
    assertEquals(Left(1), await(WSUtil.simpleGetWithReads(url("/ok"), reads)))
    // A decoded value goes in Left and any failure in Right, with the message built as status
    // code, colon, reason phrase; a 206 counts as a failure here, unlike in simpleGet.
    assertEquals("404: Not Found", await(WSUtil.simpleGetWithReads(url("/missing"), reads)).right.get.getMessage)
    // A body that is not JSON is also a Right rather than an exception.
    assertTrue(await(WSUtil.simpleGetWithReads(url("/text"), reads)).isRight)
    assertEquals("206: Partial Content", await(WSUtil.simpleGetWithReads(url("/partial"), reads)).right.get.getMessage)
  }

  @Test
  def simpleGetTry(): Unit = {
    assertEquals(1, await(WSUtil.simpleGetTry(url("/ok"), reads)).get)
    assertEquals("404: Not Found", await(WSUtil.simpleGetTry(url("/missing"), reads)).failed.get.getMessage)
    // A 200 reply whose body lacks a still fails the Try.
    assertTrue(await(WSUtil.simpleGetTry(url("/other"), reads)).isFailure)
  }

  @Test
  def postsSendTheirJson(): Unit = {
    val json: JsValue = Json.obj("a" -> 5)
    // The echo handler returns the posted JSON, so both post helpers must send the body unchanged.
    assertEquals(5, await(WSUtil.simplePostTry(url("/echo"), json, reads)).get)
    assertEquals(Left(5), await(WSUtil.simplePostWithReads(url("/echo"), json, reads)))
  }

  @Test
  def authorizationFromApplicationToken(): Unit = {
    val token = (__ \ "a").read[String]
    // The server sends the Authorization header back, so each auth helper must send exactly the
    // APPLICATION_TOKEN environment value.
    assertEquals(Some(System.getenv("APPLICATION_TOKEN")), await(WSUtil.getWithAuth(url("/auth"))(token, ws)))
    assertEquals(System.getenv("APPLICATION_TOKEN"), await(WSUtil.simpleGetWithAuthTry(url("/auth"), token)).get)
    assertEquals(Left(System.getenv("APPLICATION_TOKEN")), await(WSUtil.getWithAuthWithReads(url("/auth"), token)))
  }

  @Test
  def getAsStringKeepsAnyBody(): Unit = {
    // getAsString returns the body even on a 404, without a future to await.
    assertEquals("nothing here", WSUtil.getAsString(url("/missing")))
  }
}
