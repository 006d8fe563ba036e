package mapcore

/** The map's states as its event listener last reported them (see feature.map.BaseMapView). */
object MapInitial

object MapMoved

object MapStable

object MapIdle
