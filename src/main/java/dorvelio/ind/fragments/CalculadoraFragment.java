/*
 * Shows a financial calculator page, loaded from the app's assets into a WebView, over a
 * background container that closes the screen when tapped. Phones get their own layout; on other
 * devices the content container's width is derived from the screen width and from the diagonal
 * size that getMedididasTela computes before inflation. Each opening is logged through
 * CrashLyticsLogs.
 */
package dorvelio.ind.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.utility.CrashLyticsLogs;

public class CalculadoraFragment extends Fragment {

	private View fragment;
	private int larguraTela,alturaTela;
	private float escalaDensidade;
	private double polegadasTela;
	private boolean isPhone = false;
	private boolean atualizar = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getMedididasTela();
		
		isPhone = BeViewCache.getApplication(getActivity()).getIsPhone();
		
		if(isPhone){
			fragment = inflater.inflate(R.layout.fragment_calculadora_cel, container, false);
		}else{
			fragment = inflater.inflate(R.layout.fragment_calculadora, container, false);
			RelativeLayout containerConteudo = (RelativeLayout)fragment.findViewById(R.id.containerCalcFragment);
			
			// Example: a 1280 px wide landscape tablet with a diagonal over 5.5 inches gets 640 +
			// 90 = 730 px; an 800 px wide portrait screen gets 400 + 280 = 680 px. The params are
			// edited in place, before the view's first layout.
			if(polegadasTela > 5.5  && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
				
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) containerConteudo.getLayoutParams();  
				parms.width = (larguraTela / 2) + 90; 
			}
			else{
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) containerConteudo.getLayoutParams();  
				parms.width = (larguraTela / 2) + 280; 
			}
		}
		
		FrameLayout containerTransparencia = (FrameLayout) fragment.findViewById(R.id.containerTransparenciaCalc);
		// A tap on the background container acts like the back key.
		containerTransparencia.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v){getActivity().onBackPressed();}});
				
		// Only before Honeycomb is the background alpha set here, to 200 of 255.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			try{
				containerTransparencia.getBackground().setAlpha(200);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		/////// WEB VIEW
		WebView webViewCalculadora = (WebView) fragment.findViewById(R.id.webView_calculadora);
        webViewCalculadora.getSettings().setJavaScriptEnabled(true);
		// Wide viewport, initial scale 1 and overview mode make the page fit the view's width;
		// zoom is turned off.
		webViewCalculadora.getSettings().setUseWideViewPort(true);
        webViewCalculadora.setInitialScale(1);
		webViewCalculadora.getSettings().setLoadWithOverviewMode(true);
		webViewCalculadora.getSettings().setBuiltInZoomControls(false);
		webViewCalculadora.getSettings().setSupportZoom(false);
		
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.findViewById(R.id.rotate_layout).getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		   
		 
        webViewCalculadora.loadUrl("file:///android_asset/12c/index.html");
		
		CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
		crashLyticsLogs.saveLogContentViewType(fragment.getResources().getString(R.string.calculadora_fin));
		return fragment;
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    fragment = null;
	}

	private void getMedididasTela() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;
		escalaDensidade = dm.scaledDensity;
		 
		// Diagonal in inches from pixel size over dpi: 1080 x 1920 px at 480 dpi gives 2.25 and
		// 4.0 inches, so sqrt(5.0625 + 16) is about 4.59.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		polegadasTela = Math.sqrt(x+y);
	}
	
	public int getScreenOrientation(){
		return getResources().getConfiguration().orientation;
	}
}
