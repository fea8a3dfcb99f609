package com.cynovik.smartguide;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * The host's part: ZoomButtonsController runs its real code (Robolectric's own shadow skips the constructor, which
 * leaves the maps without their zoom controls). Registered for every test in robolectric.properties.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtons {
}
