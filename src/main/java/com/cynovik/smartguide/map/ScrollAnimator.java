/*
 * Scrolls a TileMapView by a relative offset over 400 ms at constant speed, posting itself on each
 * animation frame until the full offset has been applied.
 */
package com.cynovik.smartguide.map;

import android.view.animation.AnimationUtils;

final class ScrollAnimator implements Runnable {
    final TileMapView view;

    private int currentX;
    private int currentY;
    private int targetX;
    private int targetY;
    private int duration;
    private long startTime;

    ScrollAnimator(TileMapView tileMapView){
        view = tileMapView;
    }

    public final void startScroll(int offsetX, int offsetY) {
        targetX = offsetX;
        targetY = offsetY;
        currentX = 0;
        currentY = 0;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 400;
        view.postOnAnimation(this);
    }

    @Override
    public final void run() 
    {
        long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
        // Progress is linear in elapsed time: with targetX 200, x is 50 at 100 ms; at 450 ms it
        // would be 225 and is clamped to 200.
        int x = (int)((long)targetX * elapsedTime / duration);
        int y = (int)((long)targetY * elapsedTime / duration);
        // clamp so the scroll never overshoots its target
        if (currentX <= targetX && x > targetX) { x = targetX; } else
            if (currentX >= targetX && x < targetX) { x = targetX; }
        if (currentY <= targetY && y > targetY) { y = targetY; } else
            if (currentY >= targetY && y < targetY) { y = targetY; }
        // Only the change since the previous frame is scrolled, because currentX and currentY hold
        // the amount already applied.
        view.scrollBy(x - currentX, y - currentY);
        view.invalidate();
        currentX = x;
        currentY = y;
        if (x != targetX || y != targetY) view.postOnAnimation(this);
    }

}
