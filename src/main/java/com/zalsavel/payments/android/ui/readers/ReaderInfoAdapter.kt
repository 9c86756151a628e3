/*
 * Feeds a RecyclerView with three kinds of rows about card readers: a label and value detail row,
 * a reader presentation row, and a reader updating row with a progress bar. Callers pass a
 * complete ItemType list to update, which replaces the items and redraws them all. Each item's
 * viewType picks the layout and holder in onCreateViewHolder, and onBindViewHolder casts the item
 * to the subclass that matches the holder. The presentation and updating rows share the
 * onForgetReader callback given at construction and call it with the row's CardReaderState when
 * their forget button is tapped.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.android.commons.accessibility.setContentDescriptionForNumberAsDigits
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.ui.R
import com.zalsavel.ui.components.listitem.OttoListItemComponent
import com.zalsavel.ui.extentions.setAccessibleTouchTarget

internal class ReaderInfoAdapter constructor(
    private val inflater: LayoutInflater,
    private val onForgetReader: (CardReaderState) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by update and never changed in place.
     */
    private var items: List<ItemType> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * Each holder type comes from the viewType of the item at that position, so each cast expects
     * the item to be the ItemType subclass that matches the holder.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int): Unit = when (holder) {
        is DetailTextViewHolder -> holder.bind(items[position] as ItemType.DetailText)
        is UpdatingViewHolder ->
            holder.bind(items[position] as ItemType.Updating, onForgetReader)
        is ReaderInfoPresentationViewHolder -> holder.bind(
            items[position] as ItemType.InfoPresentation,
            onForgetReader
        )
        else -> Unit
    }

    /**
     * viewType values come from the ItemType constants; any other value throws AssertionError.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemType.DETAIL_TEXT -> {
                val txtView = inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_detail_text,
                    parent,
                    false
                )
                DetailTextViewHolder(txtView)
            }
            ItemType.READER_PRESENTATION -> {
                val infoPresentationView = inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_info_presentation,
                    parent,
                    false
                )
                ReaderInfoPresentationViewHolder(infoPresentationView)
            }
            ItemType.READER_UPDATING -> {
                val infoPresentationView = inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_updating,
                    parent,
                    false
                )
                UpdatingViewHolder(infoPresentationView)
            }
            else -> throw AssertionError()
        }
    }

    /**
     * Replaces the list and reports every row as changed, so all visible rows are bound again with
     * no diffing.
     */
    fun update(items: List<ItemType>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Row with a label taken from a string resource on the leading side and a plain text value on
     * the trailing side.
     */
    class DetailTextViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val detailTextItemComponent: OttoListItemComponent =
            view.findViewById(R.id.pairing_reader_info_detail_text)

        fun bind(item: ItemType.DetailText) {
            detailTextItemComponent.setLeadingPrimaryText(
                view
                    .context
                    .getString(item.title)
            )
            detailTextItemComponent.setTrailingPrimaryText(item.description)
            // The trailing text view and the same value go to the shared accessibility helper, so
            // the value read aloud is set up along with the text.
            setContentDescriptionForNumberAsDigits(
                detailTextItemComponent.getTrailingPrimaryTextView(),
                item.description
            )
        }
    }

    /**
     * Row showing a reader's image and name, an up-to-date text and icon shown only while
     * connected, and an optional forget button.
     */
    class ReaderInfoPresentationViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        private val readerImage: ImageView =
            view.findViewById(R.id.pairing_reader_info_reader_image)

        private val readerName: TextView =
            view.findViewById(R.id.pairing_reader_info_card_reader_name)

        private val readerUpToDateText: TextView =
            view.findViewById(R.id.pairing_reader_info_up_to_date_description)

        private val readerUpToDateIcon: ImageView =
            view.findViewById(R.id.pairing_reader_info_up_to_date_image)

        val button: Button =
            view.findViewById(R.id.pairing_reader_info_forget_button)

        fun bind(
            item: ItemType.InfoPresentation,
            onClick: (CardReaderState) -> Unit
        ) {
            button.setAccessibleTouchTarget()
            readerImage.setImageResource(item.readerImage)
            readerName.text = item.readerName
            // Text and icon follow the same flag, so they are shown or hidden together.
            readerUpToDateText.visibility = if (item.connected) {
                View.VISIBLE
            } else {
                View.GONE
            }
            readerUpToDateIcon.visibility = if (item.connected) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // With the flag set, the tap passes this row's reader to the adapter's onForgetReader
            // callback.
            if (item.showForgetReaderButton) {
                button.setOnClickListener { onClick(item.reader) }
            } else {
                button.visibility = View.GONE
            }
        }
    }

    /**
     * Row for a reader being updated, with a tinted progress bar that is either determinate or
     * indeterminate, and an optional description.
     */
    class UpdatingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val readerImage: ImageView =
            view.findViewById(R.id.pairing_reader_info_updating_reader_image)
        private val readerName: TextView =
            view.findViewById(R.id.pairing_reader_info_card_reader_name)
        private val progressTitle: TextView =
            view.findViewById(R.id.pairing_reader_info_updating_progress_title)
        private val progressBar: ProgressBar =
            view.findViewById(R.id.pairing_reader_info_updating_progress)
        private val description: TextView =
            view.findViewById(R.id.pairing_reader_info_updating_description)
        val button: Button =
            view.findViewById(R.id.pairing_reader_info_forget_button)

        // The applied color is kept in a tag so the drawables are only re-tinted when it changes
        private fun ProgressBar.setTint(@ColorRes colorRes: Int) {
            // Example: the first bind with color A tints both drawables and stores A; a rebind
            // with A returns here at once, and a bind with color B tints again.
            val tag = getTag(R.id.progress_bar_tint_color)
            if (tag == colorRes) {
                return
            }
            val color = ContextCompat.getColor(context, colorRes)
            // Both drawables are tinted, so the color holds whether the bar is determinate or
            // indeterminate.
            val drawableProgress = DrawableCompat.wrap(progressDrawable)
            val drawableIndeterminate = DrawableCompat.wrap(indeterminateDrawable)

            DrawableCompat.setTint(drawableProgress, color)
            DrawableCompat.setTint(drawableIndeterminate, color)
            setTag(R.id.progress_bar_tint_color, colorRes)
        }

        fun bind(item: ItemType.Updating, onClick: (CardReaderState) -> Unit) {
            button.setAccessibleTouchTarget()
            readerImage.setImageResource(item.readerImage)
            readerName.text = item.readerName
            progressTitle.text = item.progressTitle
            progressBar.setTint(item.progressColor)
            if (item.showForgetReaderButton) {
                button.setOnClickListener { onClick(item.reader) }
            } else {
                button.visibility = View.GONE
            }

            // A progress of -1 means no known value, so the bar spins instead. Any other value,
            // such as 40, turns off indeterminate mode and sets the bar to that value.
            // Indeterminate mode is only switched on when the bar is not already in it.
            if (item.progress != -1) {
                progressBar.isIndeterminate = false
                progressBar.progress = item.progress
            } else if (!progressBar.isIndeterminate) {
                progressBar.isIndeterminate = true
            }

            // description is an optional string resource; null hides the text view.
            if (item.description != null) {
                description.setText(item.description)
                description.visibility = View.VISIBLE
            } else {
                description.visibility = View.GONE
            }
        }
    }

    /**
     * The private constructor means only the nested classes can extend ItemType, and each one
     * passes its own viewType constant.
     */
    abstract class ItemType private constructor(val viewType: Int) {

        class DetailText(@StringRes val title: Int, val description: String) : ItemType(DETAIL_TEXT)

        class InfoPresentation(
            @DrawableRes val readerImage: Int,
            val readerName: String,
            val showForgetReaderButton: Boolean,
            val reader: CardReaderState,
            val connected: Boolean
        ) : ItemType(READER_PRESENTATION)

        /**
         * progress is -1 for an unknown value; any other number goes straight to the ProgressBar.
         */
        class Updating(
            val progress: Int,
            val progressTitle: String,
            @ColorRes val progressColor: Int,
            @DrawableRes val readerImage: Int,
            @StringRes val description: Int?,
            val readerName: String,
            val showForgetReaderButton: Boolean,
            val reader: CardReaderState
        ) : ItemType(READER_UPDATING)

        companion object {
            /**
             * These values are the keys matched in onCreateViewHolder, so each must stay unique.
             */
            const val DETAIL_TEXT = 0
            const val READER_PRESENTATION = 1
            const val READER_UPDATING = 2
        }
    }
}
