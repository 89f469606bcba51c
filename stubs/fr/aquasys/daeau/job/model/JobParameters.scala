// Stand-in for the outside job service's JobParameters, which cannot be had here: only the members
// that the util files read.
package fr.aquasys.daeau.job.model

case class JobParameters(jobExecutionId: Long, dataTypes: Option[Seq[String]], isManualImport: Option[Boolean])
