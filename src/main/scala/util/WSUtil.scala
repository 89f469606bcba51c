/*
 * Sends HTTP requests through Play WS with a 20-minute request timeout and turns each response
 * into an Option, an Either or a Try. Each request helper builds the request, sometimes adding the
 * Authorization header, and hands the resulting future to one of three adapters: response,
 * responseWithReads or responseTry. The adapters map over that future on the implicit context, so
 * a transport failure still shows up as a failed future rather than as None, Right or Failure.
 * getAsString is the one blocking call.
 */
package util

import play.api.http.Status
import play.api.libs.concurrent.Execution
import play.api.libs.json.{JsError, JsSuccess, JsValue, Reads}
import play.api.libs.ws.{WSClient, WSResponse}

import scala.concurrent.{Await, ExecutionContext, Future}
import scala.concurrent.duration._
import scala.language.postfixOps
import scala.util.{Failure, Success, Try}

object WSUtil {
  /**
   * Implicit so that every future.map in the adapters picks it up without an extra parameter.
   */
  implicit val context: ExecutionContext = Execution.Implicits.defaultContext
  /**
   * Read once, when the object is first used, so a token set in the environment after that is not
   * seen.
   */
  private val authorization = ("Authorization", System.getenv("APPLICATION_TOKEN"))

  /**
   * Accepts both 200 and 206. Any other status, or JSON that does not match reads, gives None, so
   * callers cannot tell these two cases apart.
   */
  def response[T](future : Future[WSResponse])(implicit reads : Reads[T]): Future[Option[T]] = {
    future.map(response => {
      if(response.status == Status.OK || response.status == Status.PARTIAL_CONTENT) {
        response.json.validate[T] match {
          case JsSuccess(value, _) =>
            Some(value)
          case JsError(_) =>
            None
        }
      } else {
        None
      }
    })
  }

  /**
   * Left carries the parsed value and Right the error. For example, a 404 gives Right with the
   * message "404: Not Found".
   */
  def responseWithReads[T](future : Future[WSResponse], reads : Reads[T]): Future[Either[T, Exception]] = {
    future.map(response => {
      if(response.status == Status.OK) {
        Try(response.json) match {
          case Success(json) =>
            json.validate[T](reads) match {
              case JsSuccess(value, _) =>
                Left(value)
              case e: JsError =>
                Right(new Exception(e.toString))
            }
          case Failure(e) =>
            Right(new Exception(e))
        }
      } else {
        Right(new Exception(response.status + ": " + response.statusText))
      }
    })
  }

  def responseTry[T](future : Future[WSResponse], reads : Reads[T]): Future[Try[T]] = {
    future.map(response => {
      if(response.status == Status.OK) {
        // Calling get on a JsError throws, and Try turns that into a Failure that holds the
        // validation details.
        Try(response.json.validate[T](reads).get)
      } else {
        Failure(new Exception(response.status + ": " + response.statusText))
      }
    })
  }

  def simpleGet[T](url : String)(implicit reads : Reads[T], ws : WSClient): Future[Option[T]] = {
    response(ws.url(url).withRequestTimeout(20 minutes).get)
  }

  def simpleGetWithReads[T](url : String, reads : Reads[T])(implicit ws : WSClient): Future[Either[T, Exception]] = {
    responseWithReads(ws.url(url).withRequestTimeout(20 minutes).get, reads)
  }

  def simplePostWithReads[T](url : String, json : JsValue, reads : Reads[T])(implicit ws : WSClient): Future[Either[T, Exception]] = {
    responseWithReads(ws.url(url).withRequestTimeout(20 minutes).post(json), reads)
  }

  def simpleGetTry[T](url : String, reads : Reads[T])(implicit ws : WSClient): Future[Try[T]] = {
    responseTry(ws.url(url).withRequestTimeout(20 minutes).get, reads)
  }
  def simpleGetWithAuthTry[T](url : String, reads : Reads[T])(implicit ws : WSClient): Future[Try[T]] = {
    responseTry(ws.url(url).withHeaders(authorization).withRequestTimeout(20 minutes).get, reads)
  }

  def simplePostTry[T](url : String, json : JsValue, reads : Reads[T])(implicit ws : WSClient): Future[Try[T]] = {
    responseTry(ws.url(url).withRequestTimeout(20 minutes).post(json), reads)
  }

  def getWithAuth[T](url : String)(implicit reads : Reads[T], ws : WSClient): Future[Option[T]] = {
    response(ws.url(url).withHeaders(authorization).withRequestTimeout(20 minutes).get)
  }

  def getWithAuthWithReads[T](url : String, reads : Reads[T])(implicit ws : WSClient): Future[Either[T, Exception]] = {
    responseWithReads(ws.url(url).withHeaders(authorization).withRequestTimeout(20 minutes).get, reads)
  }

  /**
   * Blocks the calling thread for up to 20 minutes. On a timeout or a failed request, Await throws
   * instead of returning.
   */
  def getAsString(url : String)(implicit ws : WSClient): String = {
    Await.result(ws.url(url).withRequestTimeout(20 minutes).get(), 20 minutes).body
  }
}
