/*
 * Drives the app's launcher activity under Robolectric and checks its WebView and toolbar buttons.
 * Each test gets a fresh activity from the field initializers. It feeds the activity fake page
 * loads and link taps through the shadow's WebViewClient. It then reads button alpha and
 * clickability, the shadow's load, reload and cache records, the WebView URL, or the next started
 * activity. The toolbar is checked only after onPageFinished has been replayed, so a test calls
 * loaded for each page it treats as shown.
 */
package com.dorririx.kr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val home = "https://www.webapp.example/"
    private val link = home + "next"
    /**
     * The activity class comes from the package's launch intent, not a fixed class name. setup()
     * takes it through create, start and resume before any view is looked up.
     */
    private val activity = RuntimeEnvironment.getApplication().run {
        val launch = packageManager.getLaunchIntentForPackage(packageName)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
    }
    /**
     * Initializers run in declaration order, so web and shadow are read from the activity that was
     * just built.
     */
    private val web = activity.findViewById<WebView>(R.id.IDwebview)
    private val shadow = shadowOf(web)
    private fun button(id: Int) = activity.findViewById<ImageView>(id)

    // As a real WebView: a loaded page enters the history, then the client hears that it finished.
    private fun loaded(url: String, newEntry: Boolean = true) {
        // Passing newEntry = false stands for a back or forward move. That page is already in the
        // history, so only the finish callback should fire.
        if (newEntry) shadow.pushEntryToHistory(url)
        shadow.webViewClient.onPageFinished(web, url)
    }

    /**
     * Builds a main-frame GET request with a user gesture. The returned Boolean is the client's
     * answer, and the first test expects true for a link.
     */
    private fun tap(url: String) = shadow.webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /**
     * A usable button is fully opaque and clickable. A dimmed one sits at alpha 0.3 and ignores
     * clicks.
     */
    private fun assertLit(id: Int, lit: Boolean) {
        assertEquals(if (lit) 1f else 0.3f, button(id).alpha)
        assertEquals(lit, button(id).isClickable)
    }

    /**
     * Sends a down event and then an up event, as one real key press does.
     */
    private fun pressBack() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
        .forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    @Test
    fun opensTheWebApp() {
        assertTrue(web.isShown && button(R.id.IDshare).isShown)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals(100, web.settings.textZoom)
        assertEquals(home, shadow.lastLoadedUrl)
    }

    @Test
    fun linkLoadsInPlaceAndLocksTheToolbarUntilThePageFinishes() {
        val toolbar = listOf(R.id.IDhome, R.id.IDback, R.id.IDforward, R.id.IDrefresh, R.id.IDshare)
        loaded(home)
        assertTrue(tap(link))
        assertEquals(link, shadow.lastLoadedUrl)
        // Every toolbar button stays unclickable while the tapped page is still loading.
        assertTrue(toolbar.none { button(it).isClickable })
        loaded(link)
        assertTrue(listOf(R.id.IDhome, R.id.IDrefresh, R.id.IDshare).all { button(it).isClickable })
        assertLit(R.id.IDback, true)
        assertLit(R.id.IDforward, false)
    }

    @Test
    fun backAndForwardButtonsWalkTheHistoryAndDimAtItsEnds() {
        loaded(home)
        assertLit(R.id.IDback, false)
        loaded(link)
        button(R.id.IDback).performClick()
        assertEquals(home, web.url)
        // Going back adds no history entry, so the finish is replayed without pushing home again.
        loaded(home, newEntry = false)
        assertLit(R.id.IDback, false)
        assertLit(R.id.IDforward, true)
        button(R.id.IDforward).performClick()
        assertEquals(link, web.url)
    }

    @Test
    fun homeClearsTheCacheAndLoadsTheHomePage() {
        tap(link)
        button(R.id.IDhome).performClick()
        assertTrue(shadow.didClearCacheIncludeDiskFiles() && shadow.wasClearViewCalled())
        // Besides loading the home URL, the home action is expected to trigger exactly one reload.
        assertEquals(1, shadow.reloadInvocations)
        assertEquals(home, shadow.lastLoadedUrl)
    }

    @Test
    fun refreshReloadsThePage() {
        button(R.id.IDrefresh).performClick()
        assertEquals(1, shadow.reloadInvocations)
    }

    @Test
    fun shareOffersTheShownUrl() {
        loaded(link)
        button(R.id.IDshare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("공유하기", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The untyped getParcelableExtra overload is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backKeyWalksTheHistoryThenCloses() {
        loaded(home)
        loaded(link)
        // With two history entries, the first back press returns to home and keeps the activity
        // open. The second press has nothing left to go back to, so it finishes the activity.
        pressBack()
        assertEquals(home, web.url)
        assertFalse(activity.isFinishing)
        pressBack()
        assertTrue(activity.isFinishing)
    }
}
