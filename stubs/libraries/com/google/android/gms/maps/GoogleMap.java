/*
 * Unlike Google Maps, this draws no map: the markers and the camera target are written as text
 * into the fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment): keeps the markers and the camera
 * target and writes them on the fragment's view.
 */
public class GoogleMap {

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng cameraTarget;
	private float zoom;
	private TextView view;

	void setView(TextView view) {
		this.view = view;
		show();
	}

	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
		show();
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		zoom = update.zoom;
		show();
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	private void show() {
		if (view != null) {
			StringBuilder text = new StringBuilder();
			for (MarkerOptions marker : markers) {
				text.append("Marcador ").append(marker.getPosition()).append('\n');
			}
			if (cameraTarget != null) {
				text.append("Cámara ").append(cameraTarget).append(" zoom ").append(zoom);
			}
			view.setText(text);
		}
	}
}
