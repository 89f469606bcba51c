/*
 * Holds two string constants, each equal to its own name.
 */
package constant

object JobState {
  val INFO = "INFO"
  val ERROR = "ERROR"
}
