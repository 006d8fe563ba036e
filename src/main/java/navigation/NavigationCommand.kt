package navigation

/** Where the profile sends the driver. */
sealed class NavigationCommand {
    object OpenRating : NavigationCommand()

    object ChangeInn : NavigationCommand()

    object ChangeCar : NavigationCommand()

    /** The photo inspection [source] (its code), under the title [category]. */
    data class PhotoReview(val category: String?, val source: String?) : NavigationCommand()

    data class OpenWeb(val url: String?, val title: String?) : NavigationCommand()
}
