package model

import play.api.libs.json.Json

/** represent a key figure
  *
  * @param value the value of key figure
  * @param title of value
  */
case class KeyFigure(value: String, title: String)

/**
  * Companion object of key figure
  */
object KeyFigure {
  /**
   * Json.format derives both reading and writing, despite the name reads.
   */
  implicit val reads = Json.format[KeyFigure]
}
