/*
 * Closes this web page with RESULT_OK and an empty result intent when the page signals it is done:
 * through the close callback before Lollipop, and through a URL anchor from Lollipop on.
 */
package com.melnolin.gPhone.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.Utils;

public class DevicesExceedWebActivity extends AbstractWebActivity{


	@Override
	public void onClose(WebView view) {
		if(!Utils.hasLolipop())
			finishPage();
	}
	
	private void finishPage(){
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	@Override
	public boolean onUrlChanged(WebView view, String url) {
		Log.e(DevicesExceedWebActivity.class.getSimpleName(), "url changed:"+url);
		
		return false;
	}

	@Override
	public void onUrlChangedWithAnchor(WebView view, String url) {
		if(Utils.hasLolipop()){
			// 5.0 以上改由網址結尾的 # 判斷頁面是否結束
			String lasturl = url.substring(url.length()-1);
			// A URL such as ".../over_action.php#" finishes the page: the name must sit past index
			// 0 and the last character must be "#".
			if(url.indexOf("over_action.php")>0 && lasturl.indexOf("#")>=0)
				finishPage();
		}
	}
	

}
