/*
 * Inflates the user settings panel at half the screen width and full height. It opens a
 * Repositorio when the view is created and closes it in onDestroyView, so the two calls come as a
 * pair.
 */
package dorvelio.ind.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;

public class MensagensFragment extends Fragment{

	private View fragment;
	/**
	 * Holds the application context, which lives longer than the activity.
	 */
	private Context ctx;
	private Repositorio repositorio;
	
	public MensagensFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
						
		fragment = inflater.inflate(R.layout.fragment_painel_config_usuario, container, false);
		// Width is half the pixel width, for example 1280 px gives a 640 px panel; the double is
		// cast to int.
		fragment.setLayoutParams(new RelativeLayout.LayoutParams((int)(this.getLarguraTela() / 2), ViewGroup.LayoutParams.MATCH_PARENT));
			
		ctx = this.getActivity().getApplicationContext();
		
		// Opened here and held until onDestroyView closes it.
		repositorio = new Repositorio(ctx);
		
		return fragment;
	}
	
	/**
	 * Returns the display width in pixels as a double, so the caller can halve it before the cast.
	 */
	private double getLarguraTela() {
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    
    	return dm.widthPixels;
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the repository opened in onCreateView, so each view creation and destruction
        // opens and closes it once.
        repositorio.fechar();
        fragment=null;
    }

}
