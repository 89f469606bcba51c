/*
 * Helpers for import jobs that read their parameters: case-insensitive checks on the declared data
 * types, logging that runs only when an execution id exists, and picking which files in a folder
 * to import.
 */
package util

import java.io.File

import constant.IntegrationType
import fr.aquasys.daeau.job.model.{JobParameters, JobState}
import fr.aquasys.utils.JobLogUtil

object JobParametersUtil {
  /**
   * Match ignores case, and undefined dataTypes gives false.
   */
  def hasDataType(parameters: JobParameters, dataType: String): Boolean = {
    parameters.dataTypes match {
      case Some(dataTypes) => dataTypes.exists(d => d.toLowerCase == dataType.toLowerCase)
      case _ => false
    }
  }

  /**
    * Logs through JobLogUtil when a job execution id is defined
    */
  def jobLog(jobExecutionId: Option[Long], state: String, text: String, code: String, name: String)(implicit JobLogUtil: JobLogUtil): Unit = {
    if (jobExecutionId.isDefined) {
      JobLogUtil.log(jobExecutionId.get, state, text, code, name)
    }
  }

  /**
   * Tuple order is station, data, then full-data integration.
   */
  def hasDataTypes(parameters: JobParameters): (Boolean, Boolean, Boolean) = {
    (hasDataType(parameters, IntegrationType.STATION_INTEGRATION),
      hasDataType(parameters, IntegrationType.DATA_INTEGRATION),
      hasDataType(parameters, IntegrationType.DATA_FULL_INTEGRATION))
  }

  def getFilesToProcess(dir: String, jobParameters: JobParameters, filter: Option[String], dontProcessFilesInLogs: Option[Boolean],
                        extension: String)(implicit JobLogUtil: JobLogUtil): Seq[File] ={
    def getFiles = {
      val filterUsed = filter.getOrElse(extension)
      val filteredFiles: Seq[File] = {
        // "*abc*" keeps names containing "ABC" in any case; the length check sends a lone "*" on
        // to the wildcard branch.
        if (filterUsed.startsWith("*") && filterUsed.endsWith("*") && filterUsed.length>1) {
          val searchValue = filterUsed.drop(1).dropRight(1).toUpperCase
          // listFiles returns null for a missing folder, which becomes an empty list here.
          Option(new File(dir).listFiles()).getOrElse(Array.empty[File]).filter(_.getName.toUpperCase.contains(searchValue))
        }
        else if (filterUsed.contains("*")) {
          // Wildcard filter: matched on the parts before and after the first '*'
          val splitted: Seq[String] = filterUsed.split("\\*")
          // "AB*.csv" gives starts "AB" and ends ".csv"; this matching keeps case.
          val (starts,ends) = (if(splitted.nonEmpty) splitted.head else "",
            if(splitted.length>1) splitted(1) else "")
          if(new File(dir).isDirectory) {
            new File(dir).listFiles().filter(f => {
              // "ABC*" splits to one element, since split drops the trailing empty string, so the
              // name must start with "ABC".
              if (splitted.length == 1) {
                f.getName.startsWith(starts)
              }
              else f.getName.startsWith(starts) && f.getName.endsWith(ends)
            })
          }
          else {
            // A missing folder is logged as nothing to do, and the result is one File with an
            // empty path, not an empty list.
            JobLogUtil.log(jobParameters.jobExecutionId, JobState.NOTHING_TO_DO, "Le dossier n'existe pas " + dir, "")
            Seq(new File(""))
          }
        }
        else Option(new File(dir).listFiles()).getOrElse(Array.empty[File]).filter(f => f.getName == filterUsed)
      }
      // Only an explicit true drops files whose names were logged as processed.
      if(dontProcessFilesInLogs.contains(true)){
        val processedFiles = JobLogUtil.getProcessedFileNames(jobParameters.jobExecutionId)
        filteredFiles.filter(f => !processedFiles.contains(f.getName))
      } else filteredFiles
    }
    // Manual imports list no folder and return one empty-path File.
    if(jobParameters.isManualImport.getOrElse(false)) Seq(new File("")) else getFiles
  }
}
