/*
 * Builds a panel view half the screen width wide and keeps a Repositorio open for as long as that
 * view exists, closing it in onDestroyView.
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

public class PainelFormulariosFragment extends Fragment{	
	private View fragment;
	private Context ctx;
	private Repositorio repositorio;
	    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	fragment = inflater.inflate(R.layout.fragment_painel_config_usuario, container, false);
        // Width is half the display width in pixels, truncated to an int: 1080 and 1081 both give
        // 540; height fills the parent.
        fragment.setLayoutParams(new RelativeLayout.LayoutParams((int) (getLarguraTela()/2), RelativeLayout.LayoutParams.FILL_PARENT));
        ctx = getActivity().getApplicationContext();
        repositorio = new Repositorio(ctx);
        return fragment;
    }
    
    private double getLarguraTela(){
    	DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);        
        return dm.widthPixels;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Closes the repository created in onCreateView.
    	repositorio.fechar();
    	fragment = null;
    }

}
