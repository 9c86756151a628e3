/*
 * Builds a static payment info screen from texts that a subclass supplies: a toolbar whose back
 * arrow triggers the activity's back handling, a title, three numbered items, an optional
 * description and a footer with links. All views are bound and filled in onViewCreated, which
 * reads fragmentResources, so that value must be ready by then. Footer links go through
 * HtmlTextBuilder to onLinkClick, and the subclass decides which Intent, if any, each link starts.
 */
package com.zalsavel.android.qrc.ui.payment

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.activation.HtmlTextBuilder
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.view.HtmlClickableTextViewCompat

abstract class InfoFragment : Fragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var infoTitle: TextView
    private lateinit var infoItemOne: TextView
    private lateinit var infoItemTwo: TextView
    private lateinit var infoItemThree: TextView
    private lateinit var infoDescription: TextView
    private lateinit var infoFooter: HtmlClickableTextViewCompat

    private lateinit var infoContainerOne: View
    private lateinit var infoContainerTwo: View
    private lateinit var infoContainerThree: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.qrc_payment_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setTitle(fragmentResources.title)

        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        infoTitle = view.findViewById(R.id.qrc_payment_info_title)
        infoTitle.text = fragmentResources.infoTitle


        infoContainerOne = view.findViewById(R.id.qrc_payment_info_item_1_container)
        infoItemOne = view.findViewById(R.id.qrc_payment_info_item_1)
        infoItemOne.text = fragmentResources.infoItemOne
        // Screen readers get the item with its number prefixed, so an item text X is described as
        // "1. X".
        infoContainerOne.contentDescription = "1. ${fragmentResources.infoItemOne}"

        infoContainerTwo = view.findViewById(R.id.qrc_payment_info_item_2_container)
        infoItemTwo = view.findViewById(R.id.qrc_payment_info_item_2)
        infoItemTwo.text = fragmentResources.infoItemTwo
        infoContainerTwo.contentDescription = "2. ${fragmentResources.infoItemTwo}"

        infoContainerThree = view.findViewById(R.id.qrc_payment_info_item_3_container)
        infoItemThree = view.findViewById(R.id.qrc_payment_info_item_3)
        infoItemThree.text = fragmentResources.infoItemThree
        infoContainerThree.contentDescription = "3. ${fragmentResources.infoItemThree}"

        infoDescription = view.findViewById(R.id.qrc_payment_info_description)

        // A null description hides the view with GONE, so it takes no space; otherwise the text is
        // shown.
        fragmentResources.infoDescription?.let {
            infoDescription.text = it
        } ?: run {
            infoDescription.visibility = View.GONE
        }


        val footerText = fragmentResources.infoFooter
        val textColor = ContextCompat.getColor(requireContext(), R.color.textHighlight)
        val htmlTextBuilder: HtmlTextBuilder =
            HtmlTextBuilder(footerText, textColor)
        // A click handler is registered for every QrcLinkType, keyed by its tag as the link url. A
        // click asks onLinkClick for an Intent and starts nothing when it returns null.
        QrcLinkType.values().forEach { type ->
            htmlTextBuilder.onLinkClick(url = type.tag) {
                onLinkClick(type)?.let { startActivity(it) }
            }
        }
        val descriptionTerms: Spannable = htmlTextBuilder.build()

        infoFooter = view.findViewById(R.id.qrc_payment_info_footer)
        infoFooter.setTextAppearance(R.style.TextAppearance_Otto_Regular)
        infoFooter.setSpannableHtml(descriptionTerms)


        // With font scaling enabled, the three bullet views get a transparent background; the item
        // texts stay unchanged.
        if (isFontScaleEnabled(requireContext())) {
            val transparent = ContextCompat.getColor(requireContext(), android.R.color.transparent)
            val one = view.findViewById<TextView>(R.id.qrc_payment_info_item_1_bullet)
            val two = view.findViewById<TextView>(R.id.qrc_payment_info_item_2_bullet)
            val three = view.findViewById<TextView>(R.id.qrc_payment_info_item_3_bullet)

            one.setBackgroundColor(transparent)
            two.setBackgroundColor(transparent)
            three.setBackgroundColor(transparent)
        }
    }

    abstract val fragmentResources: InfoFragmentResources
    /**
     * Returns the Intent to start for a footer link of the given type, or null to ignore that
     * click.
     */
    abstract fun onLinkClick(type: QrcLinkType): Intent?
}
