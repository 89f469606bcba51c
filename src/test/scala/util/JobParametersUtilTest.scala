/*
 * Exercises JobParametersUtil's data-type flags, its job logging and its file selection, using
 * execution id 7. The file tests run against a temporary folder of empty files. Recorder replaces
 * the logger so a test can see exactly which entries a call produced. Entries written to the
 * shared logger mark files as already processed for the later calls that turn on log checking.
 */
package util

import java.io.File
import java.nio.file.Files

import constant.IntegrationType
import fr.aquasys.daeau.job.model.{JobParameters, JobState}
import fr.aquasys.utils.JobLogUtil
import org.junit.Assert._
import org.junit.Test

class JobParametersUtilTest {
  implicit val jobLogUtil: JobLogUtil = new JobLogUtil
  val parameters = JobParameters(7, None, None)

  @Test
  def hasDataTypes(): Unit = {
    val withTypes = parameters.copy(dataTypes = Some(Seq(IntegrationType.STATION_INTEGRATION.toLowerCase, IntegrationType.DATA_FULL_INTEGRATION)))
    // The station type still sets the first flag when written in lower case, so the match ignores
    // case; the middle flag stays false.
    assertEquals((true, false, true), JobParametersUtil.hasDataTypes(withTypes))
    assertEquals((false, false, false), JobParametersUtil.hasDataTypes(parameters))
  }

  /**
   * Keeps only the id, state and file name of each call, newest first.
   */
  class Recorder extends JobLogUtil {
    var logged: List[(Long, String, String)] = Nil
    override def log(jobExecutionId: Long, state: String, value: String, code: String, fileName: String): Unit =
      logged = (jobExecutionId, state, fileName) :: logged
  }

  @Test
  def jobLogOnlyWithExecutionId(): Unit = {
    val recorder = new Recorder
    // With no execution id, the call logs nothing.
    JobParametersUtil.jobLog(None, "INFO", "text", "code", "a.csv")(recorder)
    assertEquals(Nil, recorder.logged)
    JobParametersUtil.jobLog(Some(3), "INFO", "text", "code", "a.csv")(recorder)
    assertEquals(List((3L, "INFO", "a.csv")), recorder.logged)
  }

  @Test
  def getFilesToProcess(): Unit = {
    val dir = Files.createTempDirectory("files").toFile
    Seq("DATA_1.csv", "DATA_2.txt", "xAbCx.csv", "ABC", "ABC*", "other.csv").foreach(new File(dir, _).createNewFile())
    def names(filter: Option[String], extension: String = ".csv", logs: Option[Boolean] = None) =
      JobParametersUtil.getFilesToProcess(dir.getPath, parameters, filter, logs, extension).map(_.getName).sorted

    // The match ignores case and ignores the extension: ABC and ABC* have no .csv suffix yet are
    // returned.
    assertEquals(Seq("ABC", "ABC*", "xAbCx.csv"), names(Some("*abc*")))
    assertEquals(Seq("DATA_1.csv"), names(Some("DATA_*.csv")))
    assertEquals(Seq("other.csv"), names(Some("other.csv")))
    // The star works as a wildcard, so the result holds both ABC and the file literally named
    // ABC*.
    assertEquals(Seq("ABC", "ABC*"), names(Some("ABC*")))
    assertEquals(6, names(Some("*")).size)
    // With no filter, the extension argument alone selects the file.
    assertEquals(Seq("ABC"), names(None, "ABC"))

    // Logging DATA_1.csv under this execution marks it as processed, so the next call with logs
    // turned on leaves it out.
    jobLogUtil.log(parameters.jobExecutionId, "INFO", "done", "", "DATA_1.csv")
    assertEquals(Seq("DATA_2.txt"), names(Some("*data_*"), logs = Some(true)))

    // A manual import returns one File with an empty path instead of listing the folder.
    val manual = JobParametersUtil.getFilesToProcess(dir.getPath, parameters.copy(isManualImport = Some(true)), None, None, ".csv")
    assertEquals(Seq(new File("")), manual)
  }

  @Test
  def missingFolderLogsNothingToDo(): Unit = {
    val recorder = new Recorder
    // A missing folder gives the same empty-path File and logs one NOTHING_TO_DO entry with no
    // file name under execution 7.
    val files = JobParametersUtil.getFilesToProcess("/no/such/folder", parameters, Some("DATA_*.csv"), None, ".csv")(recorder)
    assertEquals(Seq(new File("")), files)
    assertEquals(List((7L, JobState.NOTHING_TO_DO, "")), recorder.logged)
  }
}
