/*
 * Plain holder for title rows; binding leaves it untouched.
 */
package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CourseTitleViewHolder(view: View) : RecyclerView.ViewHolder(view)
