/*
 * Shows the license notice screen and fills its version line from the installed package's version
 * name and code.
 */
package dorvelio.ind.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorvelio.ind.R;

public class AvisoLicencaFragment extends Fragment {
	
	private View fragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		fragment = inflater.inflate(R.layout.fragment_aviso_licenca, container, false);
		try{
		    // With versionName "2.1" and versionCode 37 the text reads the version label, "2.1",
		    // the code label, then "37", separated by spaces; if the package lookup throws, the
		    // view is returned without that text.
		    String versao = fragment.getResources().getString(R.string.fragment_licenca_versao) + " " +
		    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName+ " " +
		    fragment.getResources().getString(R.string.fragment_licenca_codigo) + " " +
		    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		    
		    TextView text_versao = (TextView) fragment.findViewById(R.id.textView_versao);
		    text_versao.setText(versao);    
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return fragment;
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    fragment = null;
	}
}
