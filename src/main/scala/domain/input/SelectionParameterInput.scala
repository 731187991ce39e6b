package domain.input

/**
 * A parameter to put in a selection. Without num, the parameter takes its rank in the list given.
 */
case class SelectionParameterInput(code: String,
                                   num: Option[Int] = None,
                                   parameterCode: Option[String],
                                   unitCode: Option[String] = None,
                                   listType: Option[Double] = None)
