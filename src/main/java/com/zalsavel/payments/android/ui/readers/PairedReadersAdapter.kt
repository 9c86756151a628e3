/*
 * Feeds a RecyclerView a list of paired card readers preceded by one fixed header row. Position 0
 * is always the header and position n shows the reader at index n - 1, so the header appears even
 * with no readers. update replaces the whole list and triggers a full rebind. Each reader row
 * takes its image, name, connection state, battery and update icons from a ReaderInfo, and a tap
 * passes the row's tag to the callback.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.commons.accessibility.setContentDescriptionForNumberAsDigits
import com.zalsavel.payments.android.ui.R

internal class PairedReadersAdapter(
    private val inflater: LayoutInflater,
    private val onReaderInfoClick: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by update and never edited in place here.
     */
    private var readersInfo = emptyList<ReaderInfo>()

    /**
     * The extra item is the header; with three readers this returns 4.
     */
    override fun getItemCount() = readersInfo.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows carry no data, so only reader rows are bound; position 2 binds
        // readersInfo[1].
        if (holder is ReaderViewHolder) {
            holder.bind(readersInfo[position - 1], onReaderInfoClick)
        }
    }

    /**
     * Any view type other than the two constants throws, but getItemViewType never returns
     * anything else.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        ITEM_TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.pairing_fragment_paired_readers_item_header, parent, false))
        ITEM_TYPE_ITEM -> ReaderViewHolder(inflater.inflate(R.layout.pairing_fragment_paired_readers_item, parent, false))
        else -> throw AssertionError()
    }

    fun update(readers: List<ReaderInfo>) {
        this.readersInfo = readers
        // No diff is computed, so every row is rebound even when only one reader changed.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> ITEM_TYPE_HEADER
        else -> ITEM_TYPE_ITEM
    }

    internal class HeaderViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view)

    class ReaderViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {

        private val readerImage: ImageView = view.findViewById(R.id.pairing_paired_item_reader_image)
        private val readerName: TextView = view.findViewById(R.id.pairing_paired_item_reader_name)
        private val connectionState: TextView = view.findViewById(R.id.pairing_paired_item_connection_state)
        private val batteryLevel: ImageView = view.findViewById(R.id.pairing_paired_item_battery_level)
        private val updateStateImage: ImageView = view.findViewById(R.id.pairing_paired_item_update_state_image)

        fun bind(info: ReaderInfo, onReaderInfoClick: (serial: String) -> Unit) {
            // Set on every bind so a recycled row reports the tag of the reader it now shows, not
            // the previous one.
            itemView.setOnClickListener {
                onReaderInfoClick(info.tag)
            }

            readerImage.setImageResource(info.readerImage)
            readerImage.contentDescription = readerImage.context.getString(info.readerModelName)
            // Only a leading "zalsaVel " is stripped; other names are shown unchanged.
            val name = info.readerName.removePrefix("zalsaVel ")
            readerName.text = name
            readerName.setContentDescriptionForNumberAsDigits(name)
            connectionState.setText(info.connectionStateDescription)
            connectionState.setTextColor(info.connectionStateTextColor)

            batteryLevel.contentDescription = info.batteryStateContentDescription

            // Visibility is set in both branches because holders are recycled; without this, a
            // reader with no battery image would keep the previous row's icon.
            info.batteryLevelImage?.let {
                batteryLevel.setImageResource(it)
                batteryLevel.visibility = View.VISIBLE
            } ?: run {
                batteryLevel.visibility = View.GONE
            }

            info.updateStateImage?.let {
                updateStateImage.setImageDrawable(it)
                updateStateImage.visibility = View.VISIBLE
                // Rebinding a row with a drawable that is already animating leaves the running
                // animation alone instead of restarting it.
                if (!it.isRunning) {
                    it.start()
                }
            } ?: run {
                updateStateImage.visibility = View.GONE
            }

        }

    }

    /**
     * Display-ready values for one row; a null battery image or update drawable hides that icon.
     */
    class ReaderInfo(
        val tag: String,
        val readerName: String,
        @DrawableRes val readerImage: Int,
        @StringRes val readerModelName: Int,
        @ColorInt val connectionStateTextColor: Int,
        @StringRes val connectionStateDescription: Int,
        @DrawableRes val batteryLevelImage: Int?,
        val updateStateImage: AnimatedVectorDrawableCompat?,
        val batteryStateContentDescription: String?)

    private companion object {
        const val ITEM_TYPE_HEADER = 0
        const val ITEM_TYPE_ITEM = 1
    }

}
