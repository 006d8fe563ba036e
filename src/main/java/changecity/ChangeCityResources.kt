package changecity

import com.priravik.driver.R

/** The city picker's layouts. */
object Layouts {
    val activityPickCity = R.layout.activity_pick_city
}

/** The city picker's view ids. */
object Ids {
    val fragmentContainer = R.id.pick_city_container
}
