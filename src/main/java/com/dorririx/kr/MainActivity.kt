/*
 * Hosts a web app in a WebView with a toolbar of image buttons for home, back, forward, refresh
 * and share. onCreate sets up the WebView, installs a client and wires each button to a WebView
 * call. The client and disable share one piece of state, which is whether each button can be
 * clicked. An intercepted link turns every button off, and onPageFinished turns home, refresh and
 * share back on. It then enables or dims back and forward according to the WebView's history. The
 * system back key walks that history before leaving the activity.
 */
package com.dorririx.kr

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        val myWebViewClient: WebViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // request.url needs API 21 (Lollipop). Returning true where the link was loaded here
                // keeps the WebView from requesting it a second time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.url.toString())
                }
                // Runs on every API level, because onPageFinished for the next page is what turns
                // the buttons back on.
                disable()
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                findViewById<ImageView>(R.id.IDhome).apply { isClickable = true}
                findViewById<ImageView>(R.id.IDrefresh).apply { isClickable = true}
                findViewById<ImageView>(R.id.IDshare).apply { isClickable = true}

                // Example: on the first page canGoBack is false, so back is drawn at 0.3 alpha and
                // ignores taps. After one followed link it is true, and back becomes opaque and
                // clickable.
                if(findViewById<WebView>(R.id.IDwebview).canGoBack()){
                    findViewById<ImageView>(R.id.IDback).alpha = 1.0f
                    findViewById<ImageView>(R.id.IDback).apply {isClickable = true}
                }
                else{
                    findViewById<ImageView>(R.id.IDback).alpha = 0.3f
                    findViewById<ImageView>(R.id.IDback).apply {isClickable = false}

                }
                if(findViewById<WebView>(R.id.IDwebview).canGoForward()){
                    findViewById<ImageView>(R.id.IDforward).alpha = 1.0f
                    findViewById<ImageView>(R.id.IDforward).apply {isClickable = true}
                }
                else{
                    findViewById<ImageView>(R.id.IDforward).alpha = 0.3f
                    findViewById<ImageView>(R.id.IDforward).apply {isClickable = false}
                }
            }
        }

        findViewById<WebView>(R.id.IDwebview).apply{
            settings.apply{
                javaScriptEnabled = true
            }
        }

        findViewById<WebView>(R.id.IDwebview).settings.textZoom = 100
        // The client is attached before the first loadUrl, so the first page's onPageFinished
        // already sets the toolbar state.
        findViewById<WebView>(R.id.IDwebview).webViewClient = myWebViewClient
        findViewById<WebView>(R.id.IDwebview).loadUrl("https://www.webapp.example/")

        findViewById<ImageView>(R.id.IDhome).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?){
                // The true argument also clears cached disk files. loadUrl runs after reload, so
                // the start address is what ends up shown.
                findViewById<WebView>(R.id.IDwebview).clearCache(true)
                findViewById<WebView>(R.id.IDwebview).clearView()
                findViewById<WebView>(R.id.IDwebview).reload()

                findViewById<WebView>(R.id.IDwebview).loadUrl("https://www.webapp.example/")
            }
        })

        findViewById<ImageView>(R.id.IDrefresh).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?){
                findViewById<WebView>(R.id.IDwebview).reload()
            }
        })

        findViewById<ImageView>(R.id.IDshare).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?){
                // Logs the current URL under the tag used for debugging.
                Log.d("TAG","url : "+findViewById<WebView>(R.id.IDwebview).url)

                val shareIntent = Intent()
                shareIntent.apply{
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, findViewById<WebView>(R.id.IDwebview).url)
                }.also{
                        // createChooser makes the user pick the receiving app each time, with the
                        // given string as the dialog title.
                        startActivity(Intent.createChooser(shareIntent,"공유하기"))
                }
            }
        })

        findViewById<ImageView>(R.id.IDback).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<WebView>(R.id.IDwebview).goBack()
            }
        })

        findViewById<ImageView>(R.id.IDforward).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<WebView>(R.id.IDwebview).goForward()
            }
        })

    }




    override fun onBackPressed() {

        // Back steps through WebView history first and only closes the activity once there is no
        // earlier page.
        if(findViewById<WebView>(R.id.IDwebview).canGoBack()){
            findViewById<WebView>(R.id.IDwebview).goBack()
        }
        else{
            super.onBackPressed()
        }
    }

    // Blocks the toolbar buttons until the next page has finished loading
    private fun disable(){
        // Only clickability changes here. Alpha for back and forward keeps its last value until
        // onPageFinished sets it again.
        findViewById<ImageView>(R.id.IDhome).isClickable = false
        findViewById<ImageView>(R.id.IDback).isClickable = false
        findViewById<ImageView>(R.id.IDforward).isClickable =false
        findViewById<ImageView>(R.id.IDrefresh).isClickable =false
        findViewById<ImageView>(R.id.IDshare).isClickable =false
    }

}
