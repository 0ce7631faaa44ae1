/*
 * Plays the video named by the "video_url" argument. From Android 6.0 (API 23) it opens the remote
 * file in an external app. On older versions it plays the local copy under
 * Constants.APP_DIR_EXTERNO in the embedded VideoView: the view and controller are set up in
 * onCreateView and playback starts in onResume. A playback error sends the activity back.
 */
package dorvelio.ind.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import dorvelio.ind.R;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.utility.Constants;

public class VideosFragment extends Fragment {
	
	private View fragment;
	private VideoView videoView;
	private MediaController mediaController;
	private Arquivo arqVideo;
	private double polegadasTela;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragment = inflater.inflate(R.layout.fragment_videos, container, false);
		
		try {
			// Videoview somente para versoes inferiores a 23 do android
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// A partir do android 6.0 abre o video em um aplicativo externo
				String arq = getArguments().getString("video_url"); 
			
				Uri uri = Uri.parse("http://gerenciador.example/files/"+arq);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "video/*"); 
                startActivity(intent);
				
			} else {
				// Below API 23 these fields are set here, and onResume uses them only under the
				// same version check.
				videoView = (VideoView)fragment.findViewById(R.id.videoView);
				mediaController = new MediaController(getActivity());
				mediaController.setAnchorView(videoView);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return fragment;
	}

	// Metodo para captura o tamanho da tela
	private void getMedididasTela() {
		// get the physical dimensions of the screen
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		// The diagonal is rounded up to whole inches, so 4.59 becomes 5.0.
		polegadasTela = Math.ceil(Math.sqrt(x+y));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Utiliza o videoview somente em versoes menores que 6.0
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			
				String arq = getArguments().getString("video_url");
			
				Uri uri = Uri.parse(Constants.APP_DIR_EXTERNO+arq); 
			
				videoView.setMediaController(mediaController);
				videoView.setVideoURI(uri);
				// The URI is set again on every resume, so playback starts from the beginning
				// after returning to the fragment.
				videoView.requestFocus();
			
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						finalizar();
						// Returning false reports the error as not handled, so VideoView still
						// runs its own error handling after the back press.
						return false;
					}
				});
			
				videoView.start();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	private void finalizar() {
		// Leaves the screen through the activity's normal back handling.
		getActivity().onBackPressed();
	}
	 
	public int getScreenOrientation()
	{
	    return getActivity().getResources().getConfiguration().orientation;
	}
}
