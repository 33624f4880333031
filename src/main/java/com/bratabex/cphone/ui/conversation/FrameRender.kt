/*
 * Draws bitmaps onto a SurfaceHolder, scaling each one to fit the surface with its aspect ratio
 * kept and centring it. setHolder swaps or clears the holder, and render locks on the current
 * holder while it draws.
 */
package com.bratabex.cphone.ui.conversation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.SurfaceHolder

class FrameRender {
	@get:Synchronized
	private var holder: SurfaceHolder? = null
	@Synchronized fun setHolder(holder: SurfaceHolder?) { this.holder = holder }
	var number:String? = null

	fun render(bmp: Bitmap?) {
		holder?.let { holder -> synchronized(holder) {
			bmp?.let { bmp ->
				var canvas: Canvas? = null;

				canvas = holder.lockCanvas()
				canvas?.let { canvas ->
					val surface_w: Int = canvas.width
					val surface_h: Int = canvas.height
					val frame_w: Int = bmp.getWidth()
					val frame_h: Int = bmp.getHeight()
					val k1: Float = surface_w.toFloat() / frame_w
					val k2: Float = frame_h * k1

					// The width-fit scale is used unless the scaled height overflows, in which
					// case the height-fit scale is used. A 640x480 frame on a 1080x1920 surface
					// gives k1 1.6875 and a height of 810, so it draws at 1080x810 starting 555
					// from the top.
					val scale_k: Float = if (k2 > surface_h) surface_h.toFloat() / frame_h else k1
					val out_w: Float = scale_k * frame_w
					val out_h: Float = scale_k * frame_h

					canvas.drawBitmap(bmp, null, RectF(
							(surface_w - out_w) / 2,
							(surface_h - out_h) / 2,
							(surface_w - out_w) / 2 + out_w,
							(surface_h - out_h) / 2 + out_h), null)
				}

				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas)
				}
			}
		}}
	}
}
