/*
 * Shows one health check issue on a screen: its category icon, title, description, a colored
 * severity label, one card per evidence item and a list of tappable documentation links. Callers
 * build the fragment through newInstance, which packs every value into the arguments bundle.
 * onCreate and onViewCreated read them back from that bundle, so the issue survives the fragment
 * being recreated. onViewCreated builds all evidence cards in code, and addLabeledLine adds each
 * "label: value" row to a card.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.DocumentationLinkUI
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.EvidenceItemUI
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

/**
 * Fragment that displays the detail of a health check issue.
 */
class HealthCheckIssueDetailFragment : Fragment() {

    /**
     * Read from the arguments in onCreate, so it is set before onViewCreated passes it to
     * configureActionBar.
     */
    private var isLoomit : Boolean = false

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate and
     * onViewCreated, which read them back. A key changed on only one side makes the read fall back
     * to its default.
     */
    companion object {
        private const val ARG_ISSUE_TITLE = "issueTitle"
        private const val ARG_ISSUE_DETAIL = "issueDetail"
        private const val ARG_ISSUE_CATEGORY_ICON = "issueCategoryIcon"
        private const val ARG_EVIDENCE_ITEMS = "evidenceItems"
        private const val ARG_DOCUMENTATION_LINKS = "documentationLinks"
        private const val ARG_SHOW_LOOMIT = "isLoomit"
        private const val ARG_ISSUE_SEVERITY = "issueSeverity"

        /**
         * Both lists are copied into new ArrayLists because putSerializable takes a Serializable
         * value, which ArrayList is. The severity enum is stored the same way.
         */
        internal fun newInstance(
            title: String,
            detail: String,
            categoryIconResourceId: Int,
            evidenceItems: List<EvidenceItemUI>,
            documentationLinks: List<DocumentationLinkUI>,
            isLoomit: Boolean,
            severity: HealthCheckIssueSeverity
        ): HealthCheckIssueDetailFragment {
            val fragment = HealthCheckIssueDetailFragment()
            val args = Bundle()
            args.putString(ARG_ISSUE_TITLE, title)
            args.putString(ARG_ISSUE_DETAIL, detail)
            args.putInt(ARG_ISSUE_CATEGORY_ICON, categoryIconResourceId)
            args.putSerializable(ARG_EVIDENCE_ITEMS, ArrayList(evidenceItems))
            args.putSerializable(ARG_DOCUMENTATION_LINKS, ArrayList(documentationLinks))
            args.putBoolean(ARG_SHOW_LOOMIT, isLoomit)
            args.putSerializable(ARG_ISSUE_SEVERITY, severity)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false when the key is absent.
        isLoomit = requireArguments().getBoolean(ARG_SHOW_LOOMIT, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.com_weldedor_layout_activity_health_check_issue_detail,
            container,
            false
        )
    }

    /**
     * Every argument read here has a fallback, so a missing key never throws. A null title or
     * detail becomes an empty string, a missing icon id becomes 0, a missing or mistyped list
     * becomes an empty list, and a missing severity becomes INFO.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(R.string.com_weldedor_string_sdk_integration_issue_detail_label, isLoomit)

        val args = requireArguments()
        val issueTitle = args.getString(ARG_ISSUE_TITLE).orEmpty()
        val issueDetail = args.getString(ARG_ISSUE_DETAIL).orEmpty()
        val issueCategoryIconResourceId = args.getInt(ARG_ISSUE_CATEGORY_ICON)
        // The cast is unchecked because of generic erasure. Only the ArrayList type is verified at
        // runtime, not the type of the elements.
        @Suppress("UNCHECKED_CAST")
        val evidenceItems = args.getSerializable(ARG_EVIDENCE_ITEMS) as? ArrayList<EvidenceItemUI>
            ?: arrayListOf()
        @Suppress("UNCHECKED_CAST")
        val documentationLinks = args.getSerializable(ARG_DOCUMENTATION_LINKS) as? ArrayList<DocumentationLinkUI>
            ?: arrayListOf()
        val severity = args.getSerializable(ARG_ISSUE_SEVERITY) as? HealthCheckIssueSeverity
            ?: HealthCheckIssueSeverity.INFO

        requireView().findViewById<ImageView>(R.id.issueCategoryIcon).setImageResource(
            issueCategoryIconResourceId
        )
        requireView().findViewById<TextView>(R.id.issueTitle).text = issueTitle
        requireView().findViewById<TextView>(R.id.issueDescription).text = issueDetail

        val severityView = requireView().findViewById<TextView>(R.id.issueSeverity)
        // Each severity maps to a string and color pair. INFO is shown with the "recommendation"
        // label, not an "info" label.
        val (severityLabelResId, severityColorResId) = when (severity) {
            HealthCheckIssueSeverity.CRITICAL -> R.string.com_weldedor_string_health_check_severity_critical to R.color.com_weldedor_color_integration_health_blocking_text
            HealthCheckIssueSeverity.WARNING -> R.string.com_weldedor_string_health_check_severity_warning to R.color.com_weldedor_color_integration_health_recommended_text
            HealthCheckIssueSeverity.INFO -> R.string.com_weldedor_string_health_check_severity_recommendation to R.color.com_weldedor_color_integration_health_info_text
        }
        severityView.text = getString(severityLabelResId)
        severityView.setTextColor(requireContext().getColor(severityColorResId))

        val evidenceCardsContainer = requireView().findViewById<ViewGroup>(R.id.evidenceCardsContainer)
        // A generic item carries nothing but its count, so it is dropped when the count is 1 or
        // less. For example, a generic item with count 1 is hidden, while a generic item with
        // count 3 still gets a card. The container is hidden when no items remain after this
        // filter.
        evidenceCardsContainer.isVisible = evidenceItems.filter { evidenceItemUI ->
            !(evidenceItemUI is EvidenceItemUI.GenericEvidenceItemUI && evidenceItemUI.count <= 1)
        }.isNotEmpty()
        // The filter below repeats the visibility predicate. Both must stay identical, or the
        // container could be shown with no cards in it, or hidden while holding cards.
        if (evidenceCardsContainer.isVisible) {
            evidenceItems.filter { evidenceItemUI ->
                !(evidenceItemUI is EvidenceItemUI.GenericEvidenceItemUI && evidenceItemUI.count <= 1)
            }.forEach { evidenceItemUI ->
                evidenceCardsContainer.addView(
                    LinearLayout(requireContext()).apply {
                        // The dp values are turned into pixels with the screen density and
                        // truncated by toInt. At a density of 2.75, the 8 dp gap becomes 22 px.
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomMargin = (8 * resources.displayMetrics.density).toInt()
                        }
                        setBackgroundResource(R.drawable.com_weldedor_drawable_background_rounded_white)
                        orientation = LinearLayout.VERTICAL
                        setPadding(
                            (12 * resources.displayMetrics.density).toInt(),
                            (12 * resources.displayMetrics.density).toInt(),
                            (12 * resources.displayMetrics.density).toInt(),
                            (12 * resources.displayMetrics.density).toInt()
                        )

                        // Each item type adds its own rows. Optional fields that are null or blank
                        // are skipped, so a card may hold fewer rows than its type defines. A
                        // generic item adds no rows here, so its card holds only the count row
                        // added below.
                        when (evidenceItemUI) {
                            is EvidenceItemUI.GenericEvidenceItemUI -> Unit
                            is EvidenceItemUI.AdapterEvidenceItemUI -> {
                                addLabeledLine(
                                    this,
                                    R.string.com_weldedor_string_sdk_integration_issue_context_adapter,
                                    evidenceItemUI.adapterName
                                )
                            }
                            is EvidenceItemUI.PurchaseEvidenceItemUI -> {
                                addLabeledLine(
                                    this,
                                    R.string.com_weldedor_string_sdk_integration_issue_context_purchase,
                                    evidenceItemUI.purchase
                                )
                                evidenceItemUI.price?.takeIf(String::isNotBlank)?.let { price ->
                                    addLabeledLine(
                                        this,
                                        R.string.com_weldedor_string_sdk_integration_issue_context_price,
                                        price
                                    )
                                }
                            }
                            is EvidenceItemUI.EventEvidenceItemUI -> {
                                addLabeledLine(
                                    this,
                                    R.string.com_weldedor_string_sdk_integration_issue_context_event_name,
                                    evidenceItemUI.eventName
                                )
                                evidenceItemUI.eventProperties?.takeIf(String::isNotBlank)?.let { properties ->
                                    addLabeledLine(
                                        this,
                                        R.string.com_weldedor_string_sdk_integration_issue_context_event_properties,
                                        properties
                                    )
                                }
                            }
                            is EvidenceItemUI.UserPropertiesEvidenceItemUI -> {
                                evidenceItemUI.userId?.takeIf(String::isNotBlank)?.let { userId ->
                                    addLabeledLine(
                                        this,
                                        R.string.com_weldedor_string_sdk_integration_issue_context_user_id,
                                        userId
                                    )
                                }
                                evidenceItemUI.customProperties?.takeIf(String::isNotBlank)?.let { properties ->
                                    addLabeledLine(
                                        this,
                                        R.string.com_weldedor_string_sdk_integration_issue_context_custom_properties,
                                        properties
                                    )
                                }
                            }

                            is EvidenceItemUI.AdTypeEvidenceItemUI -> {
                                addLabeledLine(
                                    this,
                                    R.string.com_weldedor_string_sdk_integration_issue_context_ad_type,
                                    evidenceItemUI.adType
                                )
                                evidenceItemUI.placementId?.takeIf(String::isNotBlank)?.let { placementId ->
                                    addLabeledLine(
                                        this,
                                        R.string.com_weldedor_string_sdk_integration_issue_context_placement_id,
                                        placementId
                                    )
                                }
                            }
                        }

                        // Both branches test the same thing, so any item type shows a count row
                        // only when its count is above 1. For example, an adapter item with count
                        // 1 shows only its adapter row, while count 4 adds a row with the value
                        // "4".
                        val showCount = when (evidenceItemUI) {
                            is EvidenceItemUI.GenericEvidenceItemUI -> evidenceItemUI.count > 1
                            else -> evidenceItemUI.count > 1
                        }
                        if (showCount) {
                            addLabeledLine(
                                this,
                                R.string.com_weldedor_string_sdk_integration_issue_context_count,
                                evidenceItemUI.count.toString()
                            )
                        }
                    }
                )
            }
        }

        val documentationCard = requireView().findViewById<View>(R.id.documentationCard)
        val documentationLinksView = requireView().findViewById<TextView>(R.id.documentationLinks)
        documentationCard.isVisible = documentationLinks.isNotEmpty()
        if (documentationCard.isVisible) {
            // Each link title gets its own URLSpan, and a newline is placed between titles but not
            // after the last one. With the titles "A" and "B", the text is "A\nB" with spans over
            // [0,1) and [2,3).
            val linksText = SpannableStringBuilder()
            documentationLinks.forEachIndexed { index, documentationLink ->
                val start = linksText.length
                linksText.append(documentationLink.title)
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing over the newline or the next
                // title appended right after it.
                linksText.setSpan(
                    URLSpan(documentationLink.url),
                    start,
                    linksText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (index < documentationLinks.lastIndex) {
                    linksText.append("\n")
                }
            }
            documentationLinksView.text = linksText
            // Without this movement method, taps on the TextView are not routed to the URLSpans,
            // and the links would not open.
            documentationLinksView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Appends one wrapping TextView to the card, showing the localized label, a colon, then the
     * value. Rows are stacked vertically because the cards built in onViewCreated use vertical
     * orientation.
     */
    private fun addLabeledLine(
        container: LinearLayout,
        labelResId: Int,
        value: String
    ) {
        container.addView(
            TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The layout params are built before addView runs, so childCount counts only
                    // the rows already in the card. The first row gets no top margin and sits
                    // directly under the card's padding, and each later row gets 4 dp.
                    if (container.childCount > 0) {
                        topMargin = (4 * resources.displayMetrics.density).toInt()
                    }
                }
                text = "${getString(labelResId)}: $value"
                setTextColor(requireContext().getColor(R.color.com_weldedor_color_on_background))
                // Long values, such as serialized properties, are cut to three lines and end with
                // an ellipsis.
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END
            }
        )
    }
}
