package items

import models.CommissionDetail

/** The header row of a commission's details. */
object CommissionHeaderItem

/** A detail's row. */
data class CommissionDetailItem(val detail: CommissionDetail)
