package app.rup.vtp.com.bhaskarworld;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Opens the URL from the intent's "url" extra in an embedded WebView and shows the progress view
 * while a page loads.
 */
public class SocialMedia extends AppCompatActivity {

	String url;
	
	Intent in;
	private ActionBar actionBar;
	private WebView webView;
	private EditText urlEditText;
	private TextView progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_media);
		progress=(TextView)findViewById(R.id.progressBar);
		in = getIntent();
		getSupportActionBar().setHomeButtonEnabled(true);
		url = in.getStringExtra("url");
		webView = (WebView) findViewById(R.id.webView1);
		
		WebSettings webSetting = webView.getSettings();
		 webSetting.setJavaScriptEnabled(true);
		 // 웹사이트 접속시 scale 50%로 접속
		 webView.setInitialScale(50);
	// 기본적으로 scale 100%로 나오던 보기 옵션을
		 // DEFAULT -> FAR 로 변경
		 webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		 // 입력한 URL에 viewport가 있으면, 웹뷰에서 자동으로 만들어진 줌 줌 컨트롤로 줌 보다는
		 // viewport를 사용해서 더욱더 정밀하게 스케일을 설정하게 된다.
		 webSetting.setUseWideViewPort(true);
		 // 확대 축소 되게 하는 코드
		 webSetting.setBuiltInZoomControls(true);
		
		
		// This WebViewClient is the private subclass below, because it shadows
		// android.webkit.WebViewClient in this file.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		
	}
	private class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hidden when a page finishes and shown again on the next onPageStarted, so it stays
			// visible only while a page is loading.
			progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

	}
}
