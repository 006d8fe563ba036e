/* Stand-in for the Carto mobile SDK: a list of map positions. */
package com.carto.core;

public class MapPosVector extends java.util.ArrayList<MapPos> {
}
