package model

/** A commission as the list shows it: its lines (the value highlighted). */
data class Commission(val lines: List<Line>) {
    data class Line(val text: String, val isHighlighted: Boolean)

    data class Recommendation(val title: String, val iconUrl: String?, val link: String)

    /** A warning and its details (hypertext), shown when it is tapped. */
    data class Warning(val text: String, val details: String?)
}

/** The commission rows shown: all when expanded, else the first. */
data class Commissions(val items: List<Commission>, val isExpanded: Boolean, val isExpandable: Boolean)

/** The driver's car and tariff, and what the driver may do with them. */
data class AutoTariff(
    val auto: Auto, val tariff: Tariff, val canChangeAuto: Boolean, val canChangeTariff: Boolean,
    val canCalculate: Boolean, val isCalculatorInfoVisible: Boolean,
) {
    data class Auto(val id: String, val name: String, val title: String)

    data class Tariff(val id: String, val title: String)
}
