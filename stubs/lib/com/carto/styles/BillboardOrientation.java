/* Stand-in for the Carto mobile SDK. */
package com.carto.styles;

public enum BillboardOrientation { BILLBOARD_ORIENTATION_FACE_CAMERA, BILLBOARD_ORIENTATION_GROUND }
