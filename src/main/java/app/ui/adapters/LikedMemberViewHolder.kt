/*
 * Caches the image and name views of one member row for a RecyclerView adapter; when not passed
 * in, each is found by id under root.
 */
package app.ui.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.CroppableImageView

class LikedMemberViewHolder(
    root: View,
    @JvmField val userImage: CroppableImageView = root.findViewById(ResourceIds.userImage),
    @JvmField val userName: TextView = root.findViewById(ResourceIds.userName)
) : RecyclerView.ViewHolder(root)
