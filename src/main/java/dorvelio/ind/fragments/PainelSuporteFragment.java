/*
 * Builds the support panel screen: a help button that opens an external web page, a contact button
 * that asks the parent fragment to attach the contact form, a label with the app's version name
 * and code, and a developer label shown only under certain conditions. Each time the view is
 * created it also records a "Suporte" content-view entry through CrashLyticsLogs.
 */
package dorvelio.ind.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;

public class PainelSuporteFragment extends Fragment {

	private View fragment;
	private FormularioSuporteFragment suporte_fragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragment = inflater.inflate(R.layout.fragment_painel_suporte, container, false);
		
		RelativeLayout bt_duvidas_frequentes = (RelativeLayout) fragment.findViewById(R.id.bt_duvidas_frequentes);
		// The ACTION_VIEW intent with an http URI is handed to whichever installed app handles web
		// links.
		bt_duvidas_frequentes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://dicas.example/");
				
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				
			}
		});	
		
		RelativeLayout bt_entre_em_contato = (RelativeLayout) fragment.findViewById(R.id.bt_entre_em_contato);
		// The parent fragment must be a PainelGerenciadorFragment, otherwise the cast in the click
		// handler throws ClassCastException.
		bt_entre_em_contato.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PainelGerenciadorFragment)getParentFragment()).attachPainelFormularioFragment();
			}
		});


		
		try {
			// Produces text such as "<versao> 1.2 <codigo> 7", with both labels read from string
			// resources. Any failure, such as a missing package, is only logged, and the label
			// keeps its layout text.
			String APP_VERSION = fragment.getResources().getString(R.string.versao) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName
					+" "+ fragment.getResources().getString(R.string.codigo) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
			
			TextView text_versao = (TextView) fragment.findViewById(R.id.textView_versao);
			text_versao.setText(APP_VERSION);			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Must run after inflation, because it looks up its label in the inflated view.
		setTextDeveloper();
		
		CrashLyticsLogs logs = new CrashLyticsLogs(getActivity());
		logs.saveLogContentViewType("Suporte");		
		
		return fragment;
	}
	
	/**
	 * Shows the developer label when the base URL equals Constants.BASE_URL_DEVELOP or when the
	 * "Homologado" preference in the private "Pref" file is "Sim". If that preference is absent it
	 * defaults to "Nao", so only the URL check can show the label.
	 */
	private void setTextDeveloper() {
		// Determinando como true ele mantem visivel em homologacao
		
		TextView text_developer = (TextView) fragment.findViewById(R.id.textView_developer);
		
		SharedPreferences sPref = getActivity().getSharedPreferences("Pref", Context.MODE_PRIVATE);
		String homologValue = sPref.getString("Homologado", "Nao");
		
		String base_url = BeViewCache.getApplication(getActivity()).getBASE_URL();
		// base_url must not be null, since equals is called on it.
		if (base_url.equals(Constants.BASE_URL_DEVELOP) || homologValue.equals("Sim"))
			text_developer.setVisibility(View.VISIBLE);		
		else
			text_developer.setVisibility(View.GONE);
		
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view reference so that the destroyed view hierarchy is not held while the
		// fragment instance lives on.
		fragment = null;
	}

	
}
