package unit

/** The "no value" result that Java initializers return. */
object UnitValue
