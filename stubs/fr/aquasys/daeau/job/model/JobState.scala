// Stand-in for the outside job service's JobState, which cannot be had here: only the state that
// the util files use.
package fr.aquasys.daeau.job.model

object JobState {
  val NOTHING_TO_DO = "NOTHING_TO_DO"
}
