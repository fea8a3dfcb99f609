package com.cynovik.smartguide.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.cynovik.smartguide.strollon.view.TitleMarker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarkerOverlayTest {

	@Test
	public void tapOnMarkerSelectsThatItemAndShowsItsBubble() {
		MapView mapView = new MapView(RuntimeEnvironment.getApplication(), null);
		mapView.layout(0, 0, 480, 800);
		GeoPoint first = new GeoPoint(59437000, 24745000);
		GeoPoint second = new GeoPoint(59440000, 24750000);
		Drawable marker = new ColorDrawable(0xff0000ff);
		marker.setBounds(-10, -20, 10, 0);
		TextView title = new TextView(RuntimeEnvironment.getApplication());
		MarkerOverlay overlay = new MarkerOverlay(null, mapView, null);
		overlay.addItems(Arrays.asList(new TitleMarker(marker, title, first, "first"),
				new TitleMarker(marker, null, second, "second")));
		final List<Integer> selected = new ArrayList<Integer>();
		overlay.setListener(new ItemTapListener() {
			public void onItemSelected(int i) {
				selected.add(i);
			}
		});
		mapView.getOverlays().add(overlay);
		mapView.getController().setCenter(first);
		mapView.getController().zoomToSpan(10000, 10000);

		// A tap just above the first item's point falls on its marker, not on the second one.
		Point at = mapView.getProjection().toPixels(first, new Point());
		overlay.onTap(mapView.getProjection().fromPixels(at.x, at.y - 10), mapView);

		assertEquals(Arrays.asList(0), selected);
		assertEquals("first", title.getText().toString());
		assertEquals(title, mapView.getChildAt(0));
	}
}
