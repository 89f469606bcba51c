// Stand-in for the outside job service's JobLogUtil, which cannot be had here: it keeps the log
// entries in memory and prints each one on standard output.
package fr.aquasys.utils

class JobLogUtil {
  private var entries: List[(Long, String, String, String, String)] = Nil

  def log(jobExecutionId: Long, state: String, value: String, code: String, fileName: String = ""): Unit = synchronized {
    entries = entries :+ ((jobExecutionId, state, value, code, fileName))
    println(s"[$jobExecutionId] $state $value $code $fileName".trim)
  }

  def getProcessedFileNames(jobExecutionId: Long): Seq[String] = synchronized {
    entries.collect { case (id, _, _, _, fileName) if id == jobExecutionId && fileName.nonEmpty => fileName }
  }
}
