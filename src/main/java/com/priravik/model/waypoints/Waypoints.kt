package com.priravik.model.waypoints

/** The route point under its other name; the model lives in shared.model.waypoints. */
typealias Waypoint = com.priravik.shared.model.waypoints.Waypoint

/** The city under its other name; the model lives in shared.model.waypoints. */
typealias City = com.priravik.shared.model.waypoints.City
