/*
 * Shows at most one alarm point on the map.
 */
package com.priravik.driver.util.map

import com.priravik.driver.feature.map.PointsLayer
import com.priravik.driver.model.AlarmResponse

/** The position of an alarm. */
class AlarmLayer : PointsLayer(0xFFD50000.toInt()) {
    fun setAlarm(alarm: AlarmResponse) {
        clear()
        // An alarm at exactly 0,0 leaves the layer empty.
        if (alarm.lat != 0.0 || alarm.lon != 0.0) put("alarm", alarm.lat, alarm.lon)
    }
}
