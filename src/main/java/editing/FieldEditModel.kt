package editing

import fields.DriverField

/** A number being edited: its fixed prefix (a country code), its value and its length (0: any). */
data class FieldEditModel(val prefix: String = "", val value: String = "", val maxLength: Int = 0) {
    /** The whole number. */
    val phone: String get() = prefix + value

    companion object {
        fun from(field: DriverField) = FieldEditModel(field.prefix, field.value.orEmpty().removePrefix(field.prefix), field.maxLength)
    }
}
