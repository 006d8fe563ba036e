/* Stand-in for the Carto mobile SDK. */
package com.carto.styles;

public enum BillboardScaling { BILLBOARD_SCALING_WORLD_SIZE, BILLBOARD_SCALING_SCREEN_SIZE, BILLBOARD_SCALING_CONST_SCREEN_SIZE }
