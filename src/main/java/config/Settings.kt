package config

/** How the app tracks the car's location: 1 in the foreground only, 2 also in the background. */
object AppSettings {
    @JvmStatic
    var locationMode: Int = 2
}

/** What happened in this run of the app. */
object AppState {
    /** The permission wizard was opened. */
    @JvmStatic
    var permissionWizardOpened: Boolean = false
}
