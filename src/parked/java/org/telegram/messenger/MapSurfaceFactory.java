/*
 * Returns null for any map view it is given, ignoring its argument.
 */
package org.telegram.messenger;

import android.opengl.GLSurfaceView;

public abstract class MapSurfaceFactory {
	public static GLSurfaceView getMapSurfaceView(IMapsProvider.IMapView iMapView) {
		return null;
	}
}
