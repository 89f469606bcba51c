/*
 * Validates an XML node against an XSD schema, which is loaded from the XSD subfolder of the
 * directory named by the MODELS_DIRECTORY environment variable, and logs progress to the job log.
 * analyse builds a validator for the schema file. validate uses that validator and returns an HTTP
 * status code with a message: 200 with an empty string, 409 with the validator's messages, 404
 * when the schema file is absent, or 500 when an exception occurs during validation.
 */
package util

import java.io.{File, StringReader}

import constant.JobState
import fr.aquasys.utils.JobLogUtil
import javax.xml.transform.stream.StreamSource
import javax.xml.validation.{SchemaFactory, Validator}
import org.xml.sax.{ErrorHandler, SAXParseException}
import play.api.http.Status

import scala.xml.Node

object xsd {

  /**
   * Holds the name of the environment variable, not the directory path itself.
   */
  val modelDirectory = "MODELS_DIRECTORY"

  def analyse(xsd : String, jobExecutionId : Long)(implicit JobLogUtil: JobLogUtil): Option[Validator] = {
    val schemaFactory: SchemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema")
    sys.env.get(modelDirectory) match {
      case Some(directory) =>
        val file : File = new File(directory + File.separator + "XSD" + File.separator + xsd)
        JobLogUtil.log(jobExecutionId, JobState.INFO, "modèle xsd : " + xsd, " ")
        if(file.exists()) {
          val schema = schemaFactory.newSchema(file)
          Some(schema.newValidator())
        } else {
          None
        }
      case None =>
        // Raised outside validate's try block, so it reaches validate's caller instead of becoming
        // a 500.
        throw new Exception("Unknown environment variable")
    }

  }

  def validate(xmlFile : Node, xsd : String, jobExecutionId : Long)(implicit JobLogUtil: JobLogUtil): (Int, String) = {
    analyse(xsd, jobExecutionId) match {
      case Some(validator) =>
        // collects every message reported by the validator
        var exceptions: List[String] = List()
        try {
          validator.setErrorHandler(new ErrorHandler {
            def warning(exception : SAXParseException) : Unit = {
              // Each message is put at the front of the list, so the joined result lists the most
              // recent first. Collecting messages instead of throwing lets one run report more
              // than one problem.
              exceptions = exception.getMessage :: exceptions
            }

            def fatalError(exception : SAXParseException): Unit = {
              exceptions = exception.getMessage :: exceptions
            }

            def error(exception : SAXParseException): Unit = {
              exceptions = exception.getMessage :: exceptions
            }
          })
      validator.validate(new StreamSource(new StringReader(xmlFile.toString())))

      if (exceptions.isEmpty) {
        JobLogUtil.log(jobExecutionId, JobState.INFO, "validation xsd ok", " ")
        (Status.OK, "")
      } else {
        (Status.CONFLICT, exceptions.mkString("\n"))
      }
    } catch {
      case e : Exception =>
        JobLogUtil.log(jobExecutionId, JobState.ERROR, e.getMessage, " ")
        (Status.INTERNAL_SERVER_ERROR, "Validation error")
    }
      case None =>
        (Status.NOT_FOUND, s"Undefined xsd $xsd")
    }
  }
}
