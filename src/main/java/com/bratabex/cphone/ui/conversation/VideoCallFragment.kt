/*
 * Runs the video call screen. It inflates a data-bound layout, gets a VideoCallVM from the
 * injected factory, and reacts to the view model's LiveData by navigating, showing toasts and
 * switching which views are visible. Two FrameRender instances draw onto two SurfaceViews:
 * `render` draws the remote stream on surface_view, and `previewRender` draws the local camera
 * preview on camera_preview. Each surface callback gives its holder to the matching renderer and
 * registers a frame listener on the view model only while that surface exists. Both are cleared
 * when the surface is destroyed. If the view model has no call, any stored error is shown and the
 * screen backs out.
 */
package com.bratabex.cphone.ui.conversation

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.bratabex.cphone.R
import com.bratabex.cphone.databinding.FragmentVideoCallBinding
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.flip
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.utils.postToMainThread

import javax.inject.Inject

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error

class VideoCallFragment : NoBottomBarFragment(), AnkoLogger {

    private lateinit var binding: FragmentVideoCallBinding
    /**
     * Must be injected before onCreateView runs, because the view model lookup reads it there and
     * an uninitialized lateinit would throw.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var vm: VideoCallVM
    val TAG = javaClass.simpleName
    // Renderer for the remote video stream
    private val render = FrameRender()
    // Renderer for the local camera preview
    private val previewRender = FrameRender()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_video_call, container, false
        )

        vm = ViewModelProviders.of(this, viewModelFactory).get(VideoCallVM::class.java)
        binding.vm = vm

        vm.navigateTo.observe(
            this,
            Observer
            {
                // A null target only logs an error, and so does any target not handled below.
                if (it != null) when (it) {
                    NavigatorTarget.CallAudioScreen -> {
                        activity?.let { activity -> Navigator.toPhoneCallScreen(activity) }
                    }

                    NavigatorTarget.ContactsScreen -> {
                        // Finishing and navigating are posted to the root view, so they run after
                        // this observer callback returns.
                        binding.root.post {
                            activity?.finish()
                            Navigator.toContactsScreen(activity as AppCompatActivity)
                        }
                    }

                    NavigatorTarget.Back -> {
                        activity?.finish()
                    }
                    else -> {
                        error("Не известная цель для перехода")
                    }
                } else error("Цель не может быть достигнута. Нет цели")
            }
        )

        vm.showMessageR.observe(this, Observer { it?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() } })

        vm.playSignal.observe(this, Observer {
            it?.let {
                when (it) {
                    // Only NOT_AVAILABLE gives the user feedback; every other state is ignored
                    // here.
                    PhoneState.NOT_AVAILABLE -> Toast.makeText(activity, R.string.not_available, Toast.LENGTH_LONG).show()
                    else -> {

                    }
                }
            }
        })

        // Codes: 98/97 hide/show the remote video, 96/95 hide/show the camera preview
        vm.senderVideo.observe(this, Observer {
            // Any other code leaves all views unchanged. requireView works here because observers
            // tied to the fragment's lifecycle fire only once it is started, which is after this
            // method has returned the view.
            when (it) {
                98 -> {
                    requireView().findViewById<CardView>(R.id.no_video).visibility = View.VISIBLE
                    requireView().findViewById<SurfaceView>(R.id.surface_view).visibility = View.GONE
                }
                97 -> {
                    requireView().findViewById<CardView>(R.id.no_video).visibility = View.GONE
                    requireView().findViewById<SurfaceView>(R.id.surface_view).visibility = View.VISIBLE
                }
                96 -> requireView().findViewById<SurfaceView>(R.id.camera_preview).visibility = View.GONE
                95 ->
                {
                    requireView().findViewById<SurfaceView>(R.id.camera_preview).visibility = View.VISIBLE
                    requireView().findViewById<SurfaceView>(R.id.camera_preview).bringToFront()

                    // bringToFront only reorders views, while setZOrderOnTop puts the preview's
                    // surface above the remote video's surface.
                    requireView().findViewById<SurfaceView>(R.id.camera_preview).setZOrderOnTop(true)
                }
            }
        })

        binding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {

            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                Log.d(TAG, "surfaceChanged(holder, format:${format}, width:${width}, height${height}")
                // The holder is set again on every change, so the renderer always draws to the
                // current surface after a size or format change.
                render.setHolder(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                // Removing the listener stops the view model from pushing frames while there is no
                // surface to draw on.
                render.setHolder(null)
                vm.setOnFrameListener(null)
            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                render.setHolder(holder)
                // Each remote picture is flipped and then drawn inside launch. The listener's
                // second argument is ignored.
                vm.setOnFrameListener({ picture, _ ->
                    launch {
                        render.render(picture.flip())
                    }
                })
            }
        })

        // Layering is set at creation so the preview overlays the remote video from the first
        // frame.
        binding.cameraPreview.setZOrderOnTop(true)
        binding.cameraPreview.bringToFront()

        binding.cameraPreview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                Log.d(TAG, "surfaceChanged(holder, format:${format}, width:${width}, height${height}")
                previewRender.setHolder(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                previewRender.setHolder(null)
                vm.setOnPreviewFrameListener(null)
            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                previewRender.setHolder(holder)
                // Preview bitmaps are drawn as received; unlike remote pictures, they are not
                // flipped.
                vm.setOnPreviewFrameListener({ localBitmap ->
                    launch {
                        previewRender.render(localBitmap)
                    }
                })
            }
        })

        // The error toast appears only for a non-blank message. The back press is posted so that
        // it runs after onCreateView has finished, not during view creation.
        if (!vm.hasCall ) {
            if (!vm.lastErrorMsg.isNullOrBlank()) {
                Log.e(TAG, vm.lastErrorMsg)
                Toast.makeText(activity, vm.lastErrorMsg, Toast.LENGTH_LONG).show()
            }
            postToMainThread { activity?.onBackPressed() }
        }

        return binding.root
    }

    companion object {
        /**
         * Takes no arguments; the call state comes from the view model.
         */
        fun newInstance(): VideoCallFragment = VideoCallFragment()
    }

}
