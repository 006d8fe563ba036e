/*
 * Inflates activity_survey_list with no parent and keeps its root together with the fragment
 * container found by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.priravik.driver.R

/** The views of activity_survey_list: the container of the survey list. */
class ActivitySurveyListBinding private constructor(val root: View, val fragment: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySurveyListBinding {
            val root = inflater.inflate(R.layout.activity_survey_list, null, false)
            // The container is looked up once, here, so it must be present in
            // activity_survey_list.
            return ActivitySurveyListBinding(root, root.findViewById(R.id.fragment))
        }
    }
}
