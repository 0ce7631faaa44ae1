/*
 * When the device is online, looks up a panorama in the application's cached list by the
 * "posicao_lista_panoramicas" argument. It writes a player XML that names the panorama's six
 * cube-face images, together with bundled asset files, into the external app directory. It then
 * configures the WebView and opens the panorama's web page through an ACTION_VIEW intent. When
 * offline it only shows a toast, and any exception during setup is logged, leaving the inflated
 * view empty.
 */
package dorvelio.ind.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.models.Panoramica;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.Network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PanoramicasFragment extends Fragment {
	
	/**
	 * Set only on the online path, from the application's panorama list.
	 */
	private Panoramica panoramica;
	private View fragment;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragment = inflater.inflate(R.layout.fragment_panoramica, container, false);
							
		try {
			
			if (Network.isConnected(getActivity().getBaseContext())) {
				
				// getInt returns 0 when the key is absent. A position outside the list makes get
				// throw IndexOutOfBoundsException, which the outer catch logs.
				int posicao = getArguments().getInt("posicao_lista_panoramicas");
				panoramica = BeViewCache.getApplication(getActivity()).getPanoramicas().get(posicao);
				
				String xml = constroiXmlPanoramica(panoramica.front,panoramica.left,panoramica.right,panoramica.back,panoramica.top,panoramica.down);
				
				try {
					// A failure while writing the files is logged so that WebView setup and the
					// intent still run.
					copyFileFromAssets(xml);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Configurando configuracoes da webview
				WebView webViewPanoramica = (WebView) fragment.findViewById(R.id.webView_panoramica);
				webViewPanoramica.getSettings().setJavaScriptEnabled(true);
				webViewPanoramica.getSettings().setUseWideViewPort(true);
				
				// A scale of 1, together with a wide viewport and overview mode, makes content
				// start zoomed out to fit the view width.
				webViewPanoramica.setInitialScale(1);
				webViewPanoramica.getSettings().setLoadWithOverviewMode(true);   

				webViewPanoramica.setWebChromeClient(new WebChromeClient());

				// setAllowFileAccessFromFileURLs exists only from API 16, so the call is guarded
				// on older devices.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Lets a page loaded from a file URL read other file URLs.
					webViewPanoramica.getSettings().setAllowFileAccessFromFileURLs(true);
				}
					
				try {
    				// The panorama id is appended after "panorama:", so id 42 gives a URL ending
    				// in "panorama:42". If no app can handle the intent, the exception is only
    				// logged.
    				Uri uri = Uri.parse("http://gerenciador.example/clientefinal/panoramas3d/panorama:"+panoramica.id);
    				startActivity(new Intent(Intent.ACTION_VIEW, uri));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			} else {
				Toast.makeText(getActivity().getBaseContext(), getActivity().getResources().getString(R.string.main_connect_titulo), Toast.LENGTH_SHORT).show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return fragment;
	}
	
	// Metodos do sistema de panoramica ------------------------------------------------------------------------------
	public void copyFileFromAssets(String xml) throws Exception {

		// Writes five files into Constants.APP_DIR_EXTERNO: the xml argument goes into
		// 360-m_cube_out.xml, and the other four are copied byte for byte from the app's assets.
		// Names are appended directly to the path, so the constant must end with a separator. Each
		// file has its own try block, so one failure is logged and the rest are still written.
		String path = Constants.APP_DIR_EXTERNO;

		List<String> ASSETS_FILES;
		ASSETS_FILES = new ArrayList<String>();

		ASSETS_FILES.add("360-m_cube_out.xml");
		ASSETS_FILES.add("index.html");
		ASSETS_FILES.add("pano2vr_player.js");
		ASSETS_FILES.add("pano2vrgyro.js");
		ASSETS_FILES.add("skin.js");

		for (int file = 0; file < ASSETS_FILES.size(); file++) {
			InputStream in =null;
			OutputStream out =null;
			try {
				if (ASSETS_FILES.get(file).equals("360-m_cube_out.xml")) {
					// Cria o arquivo em memoria (SDCARD) e salva o xml com o conteudo de fotos para visualizacao por imovel
					File play=new File(path + ASSETS_FILES.get(file));
					// Deleting and then recreating the file replaces any XML left by a previous
					// panorama. createNewFile throws if the directory does not exist.
					play.delete();
					play.createNewFile();
					out = new FileOutputStream(play);
					out.write(xml.getBytes());
					
				} else {
					// Copia os arquivos padroes da assets para a memoria SD
					in = getActivity().getAssets().open(ASSETS_FILES.get(file));

					out = new FileOutputStream(new File(path + ASSETS_FILES.get(file)));

					byte[] buffer = new byte[1024];
					int read;
					// Copies in 1024-byte chunks until read returns -1. Only read bytes are
					// written, so a 2500-byte asset is written as 1024, 1024 and 452.
					while ((read = in.read(buffer, 0, 1024)) != -1) {
						out.write(buffer, 0, read);
					}
				}					


			} 
			catch (Exception e) {e.printStackTrace();} 
			finally {
				// Streams are closed even after a failure, and errors from close are ignored.
				if (in != null) {
					try {
						in.close();
					} 
					catch (IOException e) {}
				}
				if (out != null) {
					try {
						out.close();
					} 
					catch (IOException e) {}
				}			}
		}
	}

	// Metodo que constroi o xml da panoramica com as seis imagens do cubo
	private String constroiXmlPanoramica(String imgFront, String imgLeft, String imgRight, String imgBack, String imgTop, String imgDown) {
		// The tile order the player expects is front, right, back, left, top, down, which differs
		// from this method's parameter order, where left comes before right. Each name gets an
		// "images/" prefix and is inserted as is, so names must not contain double quotes.
		String conteudo = "";
		
		conteudo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><panorama>"+
				"<!-- Pano2VR 3.1.4 panorama configuration -->"+
				"<view fovmode=\"3\"><start pan=\"0\" tilt=\"0\" fov=\"86.0671\"/><min pan=\"0\" tilt=\"-90\" fov=\"5\"/><max pan=\"360\" tilt=\"90\" fov=\"120\"/>"+
				"</view><autorotate speed=\"0.400\" delay=\"5.00\" returntohorizon=\"0.000\" startloaded=\"1\" />"+
				"<input tilesize=\"685\" tilescale=\"1.0146\" tile0url=\"images/"+imgFront+"\" tile1url=\"images/"+imgRight+"\" tile2url=\"images/"+imgBack+"\" tile3url=\"images/"+imgLeft+"\" tile4url=\"images/"+imgTop+"\" "+
				"tile5url=\"images/"+imgDown+"\" />"+
				"<userdata title=\"\" description=\"\" author=\"\" datetime=\"\" copyright=\"\" source=\"\" info=\"\" comment=\"\" />"+
				"<control sensitivity=\"8\" simulatemass=\"1\" lockedmouse=\"0\" lockedkeyboard=\"0\" lockedwheel=\"0\" invertwheel=\"0\" speedwheel=\"1\" dblclickfullscreen=\"0\" invertcontrol=\"1\" />"+
				"<sounds></sounds>"+
				"</panorama>";
		
		return conteudo;
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the view hierarchy while the fragment instance may be kept.
		fragment = null;
	}
	
}
