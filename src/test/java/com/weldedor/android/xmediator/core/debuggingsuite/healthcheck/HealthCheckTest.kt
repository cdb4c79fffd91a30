/*
 * Checks the Loomit menu's health-check screens against init answers the SDK reads from a config
 * path: the bundled example, JSON written to a temporary file, or a path that does not exist. Each
 * test starts the SDK on its config through openLoomitMenu, opens the health-check section and
 * reads the issue list, the issue detail with its evidence cards and documentation links, or the
 * severity counts on the menu. TemporaryFolder supplies the config files and removes them after
 * each test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.idle
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthCheckTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val sdk = SdkHost()
    private lateinit var suite: DebuggingSuiteActivity

    /** Starts the SDK on the init answer of [config] (a path) and opens the suite's Loomit menu. */
    private fun openLoomitMenu(config: String) {
        sdk.start(config = config)
        suite = sdk.openSuite(isLoomit = true)
    }

    /**
     * Writes the JSON to a new temporary file and returns its path, which openLoomitMenu passes as
     * the config.
     */
    private fun configFile(json: String) = folder.newFile().apply { writeText(json) }.path

    private fun text(id: Int) = suite.findViewById<TextView>(id).text.toString()

    /**
     * performItemClick takes a row view, its position and an id; a freshly built view with the
     * position reused as id drives the list's item click listener.
     */
    private fun openIssue(position: Int) {
        val list = suite.findViewById<ListView>(R.id.issuesList)
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    @Test
    fun listsTheExamplesIssuesWithTheirSeverityAndOpensEach() {
        openLoomitMenu("examples/xmediator-config.json")
        suite.findViewById<View>(R.id.healthCheckSection).performClick()
        idle()
        val list = suite.findViewById<ListView>(R.id.issuesList)
        // For each row, the title and severity shown in the list must match the detail screen
        // opened for it; home then returns to the list before the next row is opened.
        val rows = (0 until list.adapter.count).map { position ->
            val row = list.adapter.getView(position, null, list)
            val shown = listOf(R.id.healthCheckIssueTitle, R.id.healthCheckIssueSeverity).map { row.findViewById<TextView>(it).text.toString() }
            openIssue(position)
            assertEquals(shown, listOf(text(R.id.issueTitle), text(R.id.issueSeverity)))
            shadowOf(suite).clickMenuItem(android.R.id.home)
            idle()
            shown.joinToString(": ")
        }
        // The example config yields these three issues in this order, each with its severity
        // label.
        assertEquals(listOf("No user id: Recommendation", "Outdated adapter: Critical", "Show before ready: Warning"), rows)
    }

    @Test
    fun issueDetailShowsEachEvidenceCardAndOpensItsLinks() {
        // Each evidence type shows different fields; the JSON adds a bare generic entry and a
        // purchase with a blank price to check which cards and lines are left out.
        openLoomitMenu(
            configFile(
                """{"healthCheckIssues": [{"title": "Purchases", "severity": "WARNING", "description": "d", "evidence": [
                {"type": "adapter", "adapterName": "IronSource", "count": 2}, {"type": "generic"}, {"type": "generic", "count": 4},
                {"type": "purchase", "purchase": "coins_100", "price": " "},
                {"type": "user_properties", "customProperties": "vip=true"}],
                "documentationLinks": [{"title": "Guide", "url": "https://example.com/guide"}, {"title": "FAQ", "url": "https://example.com/faq"}]}]}""",
            ),
        )
        suite.findViewById<View>(R.id.healthCheckSection).performClick()
        idle()
        openIssue(0)

        val cards = suite.findViewById<ViewGroup>(R.id.evidenceCardsContainer)
        // Five evidence entries give four cards: the generic entry without a count gets none, a
        // count line follows the adapter name, and the blank price leaves only the purchase line.
        assertEquals(
            listOf("Adapter: IronSource\nCount: 2", "Count: 4", "Purchase: coins_100", "Custom properties: vip=true"),
            cards.children.map { card -> (card as ViewGroup).children.joinToString("\n") { (it as TextView).text } }.toList(),
        )
        val links = suite.findViewById<TextView>(R.id.documentationLinks)
        assertEquals("Guide\nFAQ", links.text.toString())
        // Each link title carries a URLSpan; clicking the second starts an ACTION_VIEW on its URL.
        val spans = (links.text as Spanned).getSpans(0, links.text.length, URLSpan::class.java)
        spans[1].onClick(links)
        val opened = shadowOf(suite).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com/faq"), opened.action to opened.data)
    }

    @Test
    fun loomitMenuCountsTheIssuesBySeverityOrTellsThatInitFailed() {
        // Severity matching ignores case and an unknown value is counted as low: high gets both
        // CRITICAL spellings, mid gets WARNING, low gets INFO and unknown.
        val severities = listOf("CRITICAL", "Critical", "WARNING", "INFO", "unknown")
        openLoomitMenu(configFile("""{"healthCheckIssues": [${severities.joinToString(",") { """{"title": "$it", "severity": "$it"}""" }}]}"""))
        assertEquals(
            listOf("2 issues", "1 issue", "2 issues"),
            listOf(R.id.textHighPriorityCount, R.id.textMidPriorityCount, R.id.textLowPriorityCount).map(::text),
        )

        // openLoomitMenu restarts the SDK on a path that does not exist, so init fails and the
        // menu shows the failure message in place of the severity columns.
        openLoomitMenu(folder.root.resolve("missing.json").path)
        assertEquals(View.VISIBLE, suite.findViewById<View>(R.id.healthCheckInitFailedContainer).visibility)
        assertEquals(View.GONE, suite.findViewById<View>(R.id.healthCheckColumnsContainer).visibility)
    }
}
