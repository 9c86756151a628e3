/*
 * Shows the activation carousel in a ViewPager2 and links it to the dot indicator.
 * ViewPagerAdapter builds each page in code from the ActivationPagerItem list that setContent
 * installs. ViewPagerWrapper gives OttoPagerIndicator the adapter's page count and the pager's
 * current item. It also forwards page selections to the indicator's listeners.
 */
package com.zalsavel.android.qrc.ui.activation

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicator

/** The activation carousel's pages: each an image above its text. */
internal class ViewPagerAdapter : RecyclerView.Adapter<ViewPagerAdapter.PageHolder>() {

    class PageHolder(val page: LinearLayout, val image: ImageView, val text: TextView) : RecyclerView.ViewHolder(page)

    private var items: List<ActivationPagerItem> = emptyList()

    fun setContent(content: ActivationPagerContent) {
        /**
         * Replaces the list wholesale and redraws every page, since no diff is computed; an empty
         * content leaves the carousel with zero pages.
         */
        items = content.items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * viewType is ignored because all pages share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val context = parent.context
        val image = ImageView(context)
        val text = TextView(context).apply { gravity = Gravity.CENTER }
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // ViewPager2 needs pages that fill it.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(image)
            addView(text)
        }
        return PageHolder(page, image, text)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // The position is below getItemCount, so indexing stays in range as long as items changes
        // only through setContent.
        val item = items[position]
        holder.image.setImageResource(item.drawableResource)
        holder.text.setText(item.textResource)
    }
}

/** Lets the dot indicator follow and move the carousel. */
internal class ViewPagerWrapper(private val pager: ViewPager2, private val adapter: ViewPagerAdapter) :
    OttoPagerIndicator.Pager {

    /**
     * Read from the adapter on each access, so it follows setContent without re-registering.
     */
    override val pageCount: Int get() = adapter.itemCount

    override var currentPage: Int
        get() = pager.currentItem
        set(value) {
            // Setting it scrolls the pager with ViewPager2's default smooth scroll, and the page
            // callbacks then report the new position.
            pager.currentItem = value
        }

    override fun addOnPageChangedListener(listener: (Int) -> Unit) {
        // Each call adds another callback; onPageSelected forwards only the position, and scroll
        // offsets are not passed on.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = listener(position)
        })
    }
}
