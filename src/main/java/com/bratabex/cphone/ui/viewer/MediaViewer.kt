/*
 * Full-screen viewer for one local file whose path comes in the media_path argument. A video
 * extension selects the VideoView, attaches playback controls and starts playing at once. Anything
 * else is loaded as an image by Glide.
 */
package com.bratabex.cphone.ui.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.bratabex.cphone.R
import com.bratabex.cphone.utils.VIDEO_FORMATS
import com.bratabex.cphone.utils.checkFileExtensions
import com.bumptech.glide.Glide
import java.io.File

/**
 * Shows the picture or plays the video at the "media_path" argument over the whole screen.
 */
class MediaViewer : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_media_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the argument nothing is loaded, and the inflated layout stays as it is.
        val path = arguments?.getString("media_path") ?: return
        val file = File(path)
        // The choice rests only on the extension, checked against the same list the file viewer
        // uses, so a .MP4 name counts too.
        if (checkFileExtensions(file, VIDEO_FORMATS)) {
            view.findViewById<ImageView>(R.id.media_image).visibility = View.GONE
            view.findViewById<VideoView>(R.id.media_video).apply {
                visibility = View.VISIBLE
                // The controller is anchored to the video view itself, so its control bar appears
                // over the video.
                setMediaController(MediaController(context).also { it.setAnchorView(this) })
                setVideoPath(path)
                start()
            }
        } else {
            // Glide is bound to this fragment, so the load is dropped when the fragment goes away.
            Glide.with(this).load(file).into(view.findViewById<ImageView>(R.id.media_image))
        }
    }
}
