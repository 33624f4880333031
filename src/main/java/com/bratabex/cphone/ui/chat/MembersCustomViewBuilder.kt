/*
 * Supplies the members dialog's content: a padded vertical layout that holds a list whose rows
 * come from MembersListAdapter. It passes itself to the adapter, so each row reaches the member
 * list, the fragment and the shared dialog reference through this object.
 */
package com.bratabex.cphone.ui.chat

import android.view.ViewManager
import com.bratabex.cphone.R
import kotlin.jvm.internal.Ref
import android.content.DialogInterface
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.listView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

class MembersCustomViewBuilder(
    val builder: MembersDialogBuilder,
    val dialog: Ref.ObjectRef<DialogInterface?>
) : (ViewManager) -> Unit {
    override fun invoke(receiver: ViewManager) {
        receiver.verticalLayout {
            verticalPadding = dip(5)
            horizontalPadding = dip(12)
            listView {
                this.adapter = MembersListAdapter(
                    this,
                    this.context,
                    R.layout.dialog_members_item,
                    com.messenger.strim.R.id.item_number_member,
                    builder.members,
                    this@MembersCustomViewBuilder
                )
            }
        }
    }
}
