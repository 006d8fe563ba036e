package Bh

import kotlinx.serialization.Serializable

/**
 * A dialog the server asks the app to show, as sent in "Dialogs".
 */
@Serializable
class DialogDto
