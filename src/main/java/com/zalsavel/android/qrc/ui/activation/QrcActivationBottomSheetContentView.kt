/*
 * Builds the content view of a bottom sheet that shows an agreement title and a body whose tagged
 * links are clickable. The companion create() inflates the layout, then fills the title and body.
 * Each link is tied to a QrcLinkType by its tag, and a click forwards that type to a Listener. The
 * Listener is attached through setListener and is dropped when the given lifecycle owner is
 * destroyed.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed

class QrcActivationBottomSheetContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

  interface Listener {
    fun onLinkClick(type: QrcLinkType)
  }

  private var listener: Listener? = null
  private val agreementTitle: TextView
  private val agreementBody: TextView

  init {
    inflate(context, R.layout.qrc_activation_bottom_sheet_content, this)
    agreementTitle = findViewById(R.id.qrc_activation_bottom_sheet_content_agreement_title)
    agreementBody = findViewById(R.id.qrc_activation_bottom_sheet_content_agreement_body)
  }

  private fun initView(activationDetailTitle: String, activationDetailBody: String) {
    agreementTitle.text = activationDetailTitle
    val accentColor: Int = ContextCompat.getColor(context, R.color.textHighlight)
    agreementBody.apply {
      // A handler is registered for every QrcLinkType under its tag. Each handler reads listener
      // only when it is clicked, so a listener set after create() still gets clicks, and clicks
      // made while listener is null are dropped.
      text = HtmlTextBuilder(activationDetailBody, accentColor).also { builder ->
        QrcLinkType.values().forEach { linkType ->
          builder.onLinkClick(linkType.tag) { listener?.onLinkClick(linkType) }
        }
      }.build()
      // Without LinkMovementMethod the TextView does not pass touches to clickable spans, so the
      // links would show but do nothing.
      movementMethod = LinkMovementMethod.getInstance()
    }
  }

  fun setListener(owner: LifecycleOwner, block: Listener) {
    // The cleanup clears listener only if it still holds this block. A later setListener call with
    // a newer listener is therefore not wiped when an earlier owner is destroyed.
    owner.lifecycle.onDestroyed {
      if (listener == block) listener = null
    }
    listener = block
  }

  companion object {
    /**
     * This is the path that calls initView. Building the view through the constructor alone leaves
     * the title and body empty.
     */
    fun create(context: Context, activationDetailTitle: String, activationDetailBody: String) =
      QrcActivationBottomSheetContentView(context).apply { initView(activationDetailTitle, activationDetailBody) }
  }
}
