package Na

/** The counter under its other name. */
typealias Counter = counter.Counter
