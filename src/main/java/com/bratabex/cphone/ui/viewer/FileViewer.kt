/*
 * Lists the app's internal folder as a browsable list of files. onViewCreated sets the click
 * handler and shows the root folder. showDir rebuilds entries and the displayed names in the same
 * order, so a clicked position indexes both. A click on a folder shows that folder in place, media
 * files go to the media viewer, and anything else goes to an external app through viewContent.
 */
package com.bratabex.cphone.ui.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.R
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.IMAGE_FORMATS
import com.bratabex.cphone.utils.VIDEO_FORMATS
import com.bratabex.cphone.utils.checkFileExtensions
import com.bratabex.cphone.utils.getInternalKodDir
import com.bratabex.cphone.utils.getMimeType
import com.bratabex.cphone.utils.viewContent
import java.io.File
import javax.inject.Inject

/**
 * File manager over the app's own storage: the chats' received files (content/<chat>) and the
 * voice records (records/). Folders open in place, ".." goes up; pictures and videos open in the
 * viewer, other files in the app the system picks.
 */
class FileViewer : NoBottomBarFragment() {

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var phone: Phone

    /**
     * The files in the order they are shown. Index 0 is the parent folder whenever the shown
     * folder is not the root.
     */
    private var entries: List<File> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_file_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ListView>(R.id.file_viewer_list).setOnItemClickListener { _, _, position, _ ->
            val file = entries[position]
            if (file.isDirectory)
                showDir(file)
            else if (checkFileExtensions(file, IMAGE_FORMATS + VIDEO_FORMATS))
                Navigator.toMediaView(activity as AppCompatActivity, file)
            else
                viewContent(file.absolutePath, file.absolutePath.getMimeType(), view, activity as? AppCompatActivity)
        }
        showDir(requireContext().getInternalKodDir())
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.file_viewer_title)
    }

    private fun showDir(dir: File) {
        val root = requireContext().getInternalKodDir()
        // Folders come first (false sorts before true), then entries are ordered by name. A folder
        // that can't be listed gives null, which becomes an empty list.
        val files = dir.listFiles()?.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name })) ?: emptyList()
        // The parent is offered only below the root, so the list never climbs above the app's
        // folder.
        entries = (if (dir != root) listOfNotNull(dir.parentFile) else emptyList()) + files
        val names = entries.mapIndexed { i, f ->
            if (i == 0 && dir != root) ".." else if (f.isDirectory) f.name + "/" else "${f.name} (${f.length() / 1024} КБ)"
        }
        // relativeTo gives an empty path at the root, so the root is shown as "/" and the folder
        // content/42 as "/content/42".
        requireView().findViewById<TextView>(R.id.file_viewer_path).text = "/" + dir.relativeTo(root).path
        requireView().findViewById<ListView>(R.id.file_viewer_list).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
    }
}
