/*
 * Backs a RecyclerView that shows a header row, one row per discovered reader and an invisible
 * trailing row. Callers first stage a new reader list with scheduleUpdate and then apply it with
 * postUpdate. postUpdate diffs the staged list against the shown one by address, flags addresses
 * it has not seen before to animate, and dispatches the changes. onBindViewHolder plays that
 * fade-in once and then clears the flag in the shown list. ReaderViewHolder fills each row and
 * sets the transition names used for shared-element transitions.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager

import com.zalsavel.android.commons.accessibility.setContentDescriptionForNumberAsDigits
import com.zalsavel.payments.android.ui.R

internal class ScanningReadersAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * List currently displayed; adapter rows 1 to readers.size map to its indices 0 to
     * readers.size - 1.
     */
    private var readers: List<ReaderInfo> = emptyList()
    /**
     * Staged list that takes effect only when postUpdate runs; it is not cleared afterwards.
     */
    private var scheduledUpdate: List<ReaderInfo> = emptyList()

    /**
     * The header and footer add two rows, so three readers give five items, with the readers at
     * positions 1 to 3.
     */
    override fun getItemCount() = readers.size + 2

    /**
     * With an empty reader list there are only positions 0 and 1, and position 1 matches the
     * footer branch.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> 0
        position == readers.size + 1 -> 1
        else -> 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReaderViewHolder) {
            // Shift past the header, so position 1 reads readers[0].
            val adjustedPosition = position - 1
            val readerInfo = readers[adjustedPosition]
            holder.bind(readerInfo, readerInfo.animate)
            // Storing a copy with the flag cleared means a later rebind of this row (after
            // scrolling or a DiffUtil change) shows it without replaying the fade-in.
            if (readerInfo.animate) {
                readers = readers.toMutableList().apply {
                    this[adjustedPosition] = readerInfo.copy(animate = false)
                }
            }
        }
    }

    /**
     * Footer and reader rows inflate the same layout, so the invisible footer takes up the height
     * of one reader row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> HeaderViewHolder(
            inflater.inflate(
                R.layout.pairing_fragment_scanning_item_header,
                parent,
                false
            )
        )
        1 -> FooterViewHolder(
            inflater.inflate(
                R.layout.pairing_fragment_scanning_item,
                parent,
                false
            )
        )
        2 -> ReaderViewHolder(
            inflater.inflate(
                R.layout.pairing_fragment_scanning_item,
                parent,
                false
            )
        )
        else -> throw AssertionError()
    }

    fun postUpdate() {
        // Position 0 in both lists is the header; readers start at position 1
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // Identity is the reader address, and the header matches only the header.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when {
                    oldItemPosition == 0 && newItemPosition == 0 -> true
                    oldItemPosition == 0 && newItemPosition != 0 -> false
                    oldItemPosition != 0 && newItemPosition == 0 -> false
                    else -> readers[oldItemPosition - 1].address == scheduledUpdate[newItemPosition - 1].address
                }
            }

            // Contents are compared by address alone, so a reader whose other fields change under
            // the same address counts as unchanged and is not rebound.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when {
                    oldItemPosition == 0 && newItemPosition == 0 -> true
                    oldItemPosition == 0 && newItemPosition != 0 -> false
                    oldItemPosition != 0 && newItemPosition == 0 -> false
                    else -> readers[oldItemPosition - 1].address == scheduledUpdate[newItemPosition - 1].address
                }
            }

            // Both sizes count the header but not the footer, so the footer is left out of the
            // diff and only shifts with reader inserts and removals.
            override fun getOldListSize(): Int = readers.size + 1

            override fun getNewListSize(): Int = scheduledUpdate.size + 1
        })

        // The diff is computed first because its callback reads the old readers; readers is
        // replaced before dispatch because the resulting binds read from it. For example, old [A,
        // B] and new [B, C] make only C animate.
        readers = scheduledUpdate.map { reader ->
            if (readers.any { it.address == reader.address }) {
                reader
            } else {
                reader.copy(animate = true)
            }
        }
        result.dispatchUpdatesTo(this@ScanningReadersAdapter)
    }

    /**
     * Returns the adapter so that postUpdate can be chained; nothing changes on screen until then.
     */
    fun scheduleUpdate(newReaders: List<ReaderInfo>): ScanningReadersAdapter = apply {
        scheduledUpdate = newReaders
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // INVISIBLE rather than GONE keeps the row's space at the end of the list.
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Views and the inflated transition are looked up once per holder and reused on every bind.
     */
    class ReaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val readerImage = view.findViewById<ImageView>(R.id.pairing_scanning_item_reader_image)
        private val readerName = view.findViewById<TextView>(R.id.pairing_scanning_item_reader_name)
        private val animatedBackground = view.findViewById<View>(R.id.pairing_scanning_item_animated_background)
        private val container = view.findViewById<ViewGroup>(R.id.pairing_scanning_item_container)
        private val transition = TransitionInflater.from(view.context)
            .inflateTransition(R.transition.pairing_scanning_list_item_animation)

        fun bind(info: ReaderInfo, animate: Boolean) {
            // Ending running transitions first stops a recycled holder from carrying on a previous
            // row's fade-in.
            TransitionManager.endTransitions(container)
            if (animate) {
                container.visibility = View.INVISIBLE
                // Showing the container on the next animation frame inside a delayed transition
                // makes the inflated transition animate it from hidden to visible.
                container.postOnAnimation {
                    TransitionManager.beginDelayedTransition(container, transition)
                    container.visibility = View.VISIBLE
                }
            } else {
                container.visibility = View.VISIBLE
            }
            ViewCompat.setTransitionName(readerImage, info.readerImageTransitionName)
            ViewCompat.setTransitionName(animatedBackground, info.backgroundTransitionName)

            // The listener is replaced on every bind, so a recycled row reports its current
            // address.
            itemView.setOnClickListener { info.onClick(info.address) }
            readerImage.setImageResource(info.readerImage)
            readerImage.contentDescription = readerImage.context.getString(info.readerModelName)
            readerName.text = info.code
            readerName.setContentDescriptionForNumberAsDigits(info.code)
        }
    }

    /**
     * postUpdate and onBindViewHolder change animate through copy(); the diff itself looks only at
     * address.
     */
    data class ReaderInfo(
        val onClick: (String) -> Unit,
        val address: String,
        val code: String,
        val readerImageTransitionName: String,
        val backgroundTransitionName: String,
        val readerImage: Int,
        val readerModelName: Int,
        var animate: Boolean = false
    )
}
