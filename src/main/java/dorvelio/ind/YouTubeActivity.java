package dorvelio.ind;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Toca o video do YouTube do imovel. O endereco vem no extra "url" (TelaDetalhesImovelActivity
 * .abreConteudo) e a pagina do video e aberta em um WebView.
 */
public class YouTubeActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_tube);

		webView = (WebView) findViewById(R.id.webViewYouTube);
		// The player needs JavaScript, and WebChromeClient for the video itself. With a
		// WebViewClient the pages the player opens stay in this view instead of the browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onPause() {
		// Stops the playback while the screen is not shown.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
}
