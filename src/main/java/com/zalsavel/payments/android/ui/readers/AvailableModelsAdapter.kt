/*
 * Shows a vertical list with a header row at position 0, one row per reader model in between, and
 * a buy-reader button row at the end. getItemViewType maps each position to type 0, 1 or 2,
 * onCreateViewHolder builds the matching holder for that type, and onBindViewHolder fills reader
 * and button rows. update swaps in a new list and redraws every row, so the header and button rows
 * are rebuilt too.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.ui.R

internal class AvailableModelsAdapter(
    private val inflater: LayoutInflater,
    private val onBuyReaderClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var readersInfo = listOf<ReaderInfo>()

    /**
     * Two fixed rows surround the readers, so an empty list still yields 2 rows: the header and
     * the button.
     */
    override fun getItemCount(): Int = readersInfo.size +2

    // Header first, buy button last, readers in between
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> 0
        // With 3 readers the count is 5: position 0 is the header, 1 to 3 are readers and 4 is the
        // button. With an empty list, position 1 is the button.
        readersInfo.size+1 -> 1
        else -> 2
    }

    /**
     * Reader rows are offset by one because the header takes position 0; the header holder has
     * nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        when (holder) {
            is ReaderViewHolder -> holder.bind(readersInfo[position - 1])
            is ButtonViewHolder -> holder.bind(onBuyReaderClick)
            else -> Unit
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType only comes from getItemViewType, so anything outside 0..2 ends in an
        // AssertionError.
        return when (viewType) {
            0 -> HeaderViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_available_models_item_header,
                    parent,
                    false
                )
            )
            1 -> ButtonViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_available_models_item_buy_button,
                    parent,
                    false
                )
            )
            2 -> ReaderViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_available_models_item,
                    parent,
                    false
                )
            )
            else -> throw AssertionError()
        }
    }

    /**
     * A null detectedReaders makes bind show the connection type instead of the detected-readers
     * label.
     */
    class ReaderInfo constructor(
        val readerModel: ReaderModel,
        val onClick: (ReaderModel) -> Unit,
        @DrawableRes val readerImage: Int,
        @StringRes val readerModelName: Int,
        @StringRes val connectionTypeName: Int,
        val detectedReaders: String?,
        val detectedReadersDrawable: AnimatedVectorDrawableCompat?
    )

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val button = view.findViewById<Button>(R.id.pairing_available_reader_buy_reader_button)
        /**
         * The listener is replaced on each bind, so a recycled holder never keeps an older
         * callback.
         */
        fun bind(onClick: () -> Unit) {
            button.setOnClickListener {
                onClick()
            }
        }
    }

    class ReaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val readerImage = view.findViewById<ImageView>(R.id.pairing_available_models_item_reader_image)

        private val readerModelName = view.findViewById<TextView>(R.id.pairing_available_models_item_reader_model_name)

        private val connectionTypeName = view.findViewById<TextView>(R.id.pairing_available_models_item_connection_type_name)

        private val readerDetected = view.findViewById<TextView>(R.id.pairing_available_models_item_reader_detected)

        /**
         * Inside info.run, ReaderInfo's field names shadow the holder's views with the same names,
         * so this@ReaderViewHolder is needed to reach those views.
         */
        fun bind(info: ReaderInfo): Unit = info.run {
            itemView.setOnClickListener { onClick(readerModel) }
            this@ReaderViewHolder.readerImage.setImageResource(this.readerImage)
            this@ReaderViewHolder.readerModelName.setText(this.readerModelName)
            this@ReaderViewHolder.connectionTypeName.setText(this.connectionTypeName)
            // Both branches set both visibilities because holders are recycled, and a reused row
            // would otherwise keep the previous reader's state. INVISIBLE keeps the hidden view's
            // layout space.
            if (detectedReaders != null) {
                readerDetected.setText(detectedReaders)
                readerDetected.visibility = View.VISIBLE
                this@ReaderViewHolder.connectionTypeName.visibility = View.INVISIBLE
                readerDetected.setCompoundDrawablesWithIntrinsicBounds(
                    detectedReadersDrawable,
                    null,
                    null,
                    null
                )
                // The drawable object can be shared across rows, so it is only started when idle;
                // rebinding another row does not restart a running animation.
                detectedReadersDrawable
                    ?.takeIf { !it.isRunning }
                    ?.start()
            } else {
                readerDetected.visibility = View.INVISIBLE
                this@ReaderViewHolder.connectionTypeName.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The whole list is replaced without diffing, so every row is rebound.
     */
    fun update(readers: List<ReaderInfo>) {
        readersInfo = readers
        notifyDataSetChanged()
    }
}
